/*
 * Shows one locally stored diary, looked up by the "diaryId" extra, with its letter paper, date,
 * weather, mood, sticker, up to five photos, text style and an optional sound clip. The header's
 * more button opens a menu that either starts EditDiaryActivity or deletes the diary. The result
 * code tells the caller what changed: 10001 after a delete and 10002 after a saved edit, which
 * also redraws the screen through showDiary. mPlayer holds the single sound player: playSound and
 * stopSound toggle it, and onPause always releases it.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.Bimp;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.Diary;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Date;

/**
 * 日记详情
 */
public class DiaryDetailActivity extends BaseActivity {

	/**
	 * Entry k is the layout for k + 1 photos; showPhotos makes at most one of them visible.
	 */
	private static final int[] PIC_GROUPS = { R.id.diary_detail_1_pic, R.id.diary_detail_2_pics,
			R.id.diary_detail_3_pics, R.id.diary_detail_4_pics, R.id.diary_detail_5_pics };

	private DBManager dbManager;
	/**
	 * Read from the intent; 0 when the extra is missing.
	 */
	private int diaryId;
	private String soundPath;
	private ImageView soundImage;
	/**
	 * Null whenever no sound is playing; playSound uses this to decide between starting and
	 * stopping.
	 */
	private MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diary_detail);

		TextView headerTitle = (TextView) findViewById(R.id.header_title_text);
		headerTitle.setText(R.string.diary_detail_title);
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(SystemHelper.getHeaderImage());
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(SystemHelper.getbackImage());
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		final Button moreButton = (Button) findViewById(R.id.header_confirm_button);
		moreButton.setBackgroundResource(SystemHelper.getRightImage(3));
		moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMoreMenu(moreButton);
			}
		});

		soundImage = (ImageView) findViewById(R.id.diary_detail_sound_Image);
		soundImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playSound();
			}
		});

		diaryId = getIntent().getIntExtra("diaryId", 0);
		dbManager = new DBManager(this);
		showDiary();
	}

	/**
	 * Also run again after a successful edit, so every view it touches is set again rather than
	 * only on first display.
	 */
	private void showDiary() {
		Diary diary = dbManager.queryDiaryById(diaryId);

		ImageView letterPaper = (ImageView) findViewById(R.id.diary_detail_letterpaper_image);
		// A name like "paper-1.jpg" becomes the drawable paper_1; an empty name gives 0, which
		// leaves no background.
		letterPaper.setBackgroundResource(drawableId(diary.letterPaper, ".jpg"));
		ImageView timeImage = (ImageView) findViewById(R.id.diary_detail_time_button);
		timeImage.setBackgroundResource(ImageNameUtil.getDrawableId("com.melviro.maydiary",
				"diary_calendar_bg" + SystemHelper.getThemeId()));

		// Month and day use the forms without a leading zero, so March 5 shows as 3月 and 5.
		Date date = DateFormatHelper.StrToDate(diary.updateTime);
		((TextView) findViewById(R.id.diary_detail_month_text)).setText(DateFormatHelper.getMMNoZero(date) + "月");
		((TextView) findViewById(R.id.diary_detail_day_text)).setText(DateFormatHelper.getddNoZero(date));
		((TextView) findViewById(R.id.diary_detail_week_text)).setText(DateFormatHelper.getWeekAndTime(date));

		// newweatherN.png is drawn with the editor's write_weatherN, as in EditDiaryActivity
		String weather = diary.weather == null ? null : diary.weather.replace("new", "write_");
		((ImageView) findViewById(R.id.diary_detail_weather_image)).setImageResource(drawableId(weather, ".png"));
		((ImageView) findViewById(R.id.diary_detail_face_image)).setImageResource(drawableId(diary.diaryFace, ".png"));
		((ImageView) findViewById(R.id.diary_detail_paper_image)).setImageResource(drawableId(diary.sticker, ".png"));

		// Releases any player still running for the previous sound file before soundPath is
		// replaced on a redraw.
		stopSound();
		soundPath = diary.soundPath;
		// The play icon is shown only when the diary has a sound file name.
		soundImage.setVisibility(soundPath != null && soundPath.length() > 0 ? View.VISIBLE : View.GONE);

		showPhotos(diary.imagePath);

		TextView contextText = (TextView) findViewById(R.id.diary_detail_context_text);
		contextText.setText(diary.context);
		// fontColor must be a string Color.parseColor accepts and fontSize must parse as a float,
		// or these calls throw.
		contextText.setTextColor(Color.parseColor(diary.fontColor));
		contextText.setTextSize(Float.parseFloat(diary.fontSize));
		// A style of 0 keeps the default typeface; style N loads assets fonts/cfN.ttf and falls
		// back to the default if that asset cannot be created.
		int fontStyle = SystemHelper.getFontStyleOut(diary.fontStyle);
		Typeface tf = Typeface.DEFAULT;
		if (fontStyle != 0) {
			try {
				tf = Typeface.createFromAsset(getAssets(), "fonts/cf" + fontStyle + ".ttf");
			} catch (RuntimeException e) {
				tf = Typeface.DEFAULT;
			}
		}
		contextText.setTypeface(tf);
	}

	// "a-b.png" names the drawable a_b; no name gives 0
	private int drawableId(String name, String ext) {
		if (name == null || name.length() == 0) {
			return 0;
		}
		// ext is removed wherever it appears in the name, not only at the end.
		return ImageNameUtil.getDrawableId("com.melviro.maydiary", name.replace("-", "_").replace(ext, ""));
	}

	private void showPhotos(String imagePath) {
		// An empty or null path list gives no photos, so count is 0 and every group is hidden.
		String[] names = imagePath == null || imagePath.length() == 0 ? new String[0] : imagePath.split(",");
		// Capped at the five layouts: "a,b,c" gives 3 and shows the three-photo group, while seven
		// names show only the first five.
		int count = Math.min(names.length, PIC_GROUPS.length);
		for (int k = 0; k < PIC_GROUPS.length; k++) {
			LinearLayout group = (LinearLayout) findViewById(PIC_GROUPS[k]);
			// Only the group whose index is count - 1 stays visible; with count 0, none match.
			group.setVisibility(k == count - 1 ? View.VISIBLE : View.GONE);
		}
		if (count > 0) {
			LinearLayout group = (LinearLayout) findViewById(PIC_GROUPS[count - 1]);
			// Fills the first count children of the chosen group, which must be ImageViews, in the
			// order of the names.
			for (int i = 0; i < count; i++) {
				((ImageView) group.getChildAt(i)).setImageBitmap(Bimp.getBitmap(names[i]));
			}
		}
	}

	private void playSound() {
		// A second tap while playing acts as stop.
		if (mPlayer != null) {
			stopSound();
			return;
		}
		mPlayer = new MediaPlayer();
		soundImage.setImageResource(R.drawable.diary_detail_pause_button);
		try {
			// prepare() runs synchronously here; the file is looked up under the maydiary/audio
			// folder of external storage.
			mPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/maydiary/audio/" + soundPath);
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Restores the play icon and frees the player once the clip ends by itself.
					stopSound();
				}
			});
		} catch (IOException e) {
			// On a missing or unreadable file, the player is released and the icon goes back to
			// play.
			stopSound();
		}
	}

	private void stopSound() {
		if (mPlayer != null) {
			// Released and nulled so the next playSound builds a fresh player.
			mPlayer.release();
			mPlayer = null;
		}
		soundImage.setImageResource(R.drawable.diary_detail_play_button);
	}

	private void showMoreMenu(View anchor) {
		PopupMenu popup = new PopupMenu(this, anchor);
		popup.getMenuInflater().inflate(R.menu.more_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.diary_edit) {
					Intent intent = new Intent(DiaryDetailActivity.this, EditDiaryActivity.class);
					intent.putExtra("diaryId", diaryId);
					// Request code 101 is checked in onActivityResult to redraw the edited diary.
					startActivityForResult(intent, 101);
				} else if (item.getItemId() == R.id.diary_delete) {
					dbManager.deleteDiaryById(diaryId);
					// 10001 tells the caller this diary no longer exists.
					setResult(10001);
					finish();
				}
				return true;
			}
		});
		popup.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101 && resultCode == RESULT_OK) {
			// Redraws from the database and sets 10002 so the caller also knows the diary changed.
			showDiary();
			setResult(10002);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops playback whenever the screen leaves the foreground.
		stopSound();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checked because onDestroy can run when onCreate ended before dbManager was set.
		if (dbManager != null) {
			dbManager.closeDB();
		}
	}
}
