/*
 * Shows one saved moment, read from DBManager by the "momentId" extra, and lets the user play its
 * recording, edit the moment or delete it. onCreate wires the header and the sound button, then
 * showMoment fills every view from the Diary row. showMoment runs again after a successful edit,
 * so it must work when called twice. Playback state lives in mPlayer: playSound creates it, and
 * stopSound releases it on a second tap, on completion, on reload and on pause. The result codes
 * set here tell the caller whether the moment was deleted or changed.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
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

/**
 * 点滴详情
 */
public class MomentDetailActivity extends BaseActivity {

	/**
	 * Layout groups for one to five photos. The group at index k holds k+1 image views, so
	 * showPhotos picks a group by the photo count.
	 */
	private static final int[] PIC_GROUPS = { R.id.moment_detail_1_pic, R.id.moment_detail_2_pics,
			R.id.moment_detail_3_pics, R.id.moment_detail_4_pics, R.id.moment_detail_5_pics };

	private DBManager dbManager;
	private int momentId;
	/**
	 * File name of the moment's recording, resolved under maydiary/audio on external storage when
	 * it is played.
	 */
	private String soundPath;
	private ImageView soundImage;
	/**
	 * Non-null only while a recording is loaded or playing; playSound uses it as the toggle state.
	 */
	private MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moment_detail);

		TextView headerTitle = (TextView) findViewById(R.id.header_title_text);
		headerTitle.setText(R.string.moment_detail_title);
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

		// soundImage must be assigned before showMoment runs, because showMoment calls stopSound,
		// which sets its icon.
		soundImage = (ImageView) findViewById(R.id.moment_detail_button_sound_img);
		findViewById(R.id.moment_detail_icons_button_sound).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playSound();
			}
		});

		// A missing extra gives id 0, which is passed to the query as is.
		momentId = getIntent().getIntExtra("momentId", 0);
		dbManager = new DBManager(this);
		showMoment();
	}

	private void showMoment() {
		Diary moment = dbManager.queryMomentById(momentId);

		TextView sceneText = (TextView) findViewById(R.id.moment_detail_up);
		// With no scene name the line is hidden. Otherwise its icon comes from sceneImg, with
		// every "-" turned into "_" and ".png" dropped.
		if (has(moment.sceneName)) {
			sceneText.setVisibility(View.VISIBLE);
			sceneText.setText(moment.sceneName);
			sceneText.setCompoundDrawablesWithIntrinsicBounds(drawableId(moment.sceneImg, "-", "_"), 0, 0, 0);
		} else {
			sceneText.setVisibility(View.GONE);
		}

		showPhotos(moment.imagePath);
		((TextView) findViewById(R.id.moment_detail_mommet_context)).setText(moment.context);
		showText(R.id.moment_detail_mommet_friend, "我和：", moment.friend);
		showText(R.id.moment_detail_mommet_address, "我在：", moment.addressName);

		// diary-moodN.png / newweatherN.png are drawn with moment_moodN / moment_detail_weatherN
		ImageView faceImage = (ImageView) findViewById(R.id.moment_detail_icons_face);
		// Example: diaryFace "diary-mood2.png" becomes "moment_mood2.png", then "moment_mood2"
		// once ".png" is removed. An empty value shows the gray face instead.
		faceImage.setImageResource(has(moment.diaryFace) ? drawableId(moment.diaryFace, "diary-", "moment_")
				: R.drawable.moment_detail_face_gray);
		ImageView weatherImage = (ImageView) findViewById(R.id.moment_detail_icons_weather);
		weatherImage.setImageResource(has(moment.weather) ? drawableId(moment.weather, "newweather",
				"moment_detail_weather") : R.drawable.moment_detail_weather_gray);
		((ImageView) findViewById(R.id.moment_detail_icons_tag)).setImageResource(has(moment.tagName)
				? R.drawable.moment_detail_tag : R.drawable.moment_detail_tag_gray);
		((TextView) findViewById(R.id.moment_detail_tt_tag)).setText(has(moment.tagName) ? moment.tagName : "");

		// Releases any player left from before an edit reload and resets the play icon before
		// soundPath is replaced.
		stopSound();
		soundPath = moment.soundPath;
		((ImageView) findViewById(R.id.moment_detail_icons_sound)).setImageResource(has(soundPath)
				? R.drawable.moment_detail_sound : R.drawable.moment_detail_sound_gray);
		// The play button is shown only when there is a recording, so a tap never reaches
		// playSound with an empty soundPath.
		findViewById(R.id.moment_detail_icons_button_sound).setVisibility(has(soundPath) ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.moment_detail_button_sound_context)).setText(moment.soundCount);

		((TextView) findViewById(R.id.moment_detail_tt_time)).setText(DateFormatHelper.getYMDHM(DateFormatHelper
				.StrToDate(moment.updateTime)));
	}

	/**
	 * True for non-null, non-empty strings; used as the emptiness test for every Diary field here.
	 */
	private boolean has(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * The view is hidden when value is empty, so the text set on it is not seen in that case.
	 */
	private void showText(int id, String prefix, String value) {
		TextView text = (TextView) findViewById(id);
		text.setVisibility(has(value) ? View.VISIBLE : View.GONE);
		text.setText(prefix + value);
	}

	// image names are stored with "-" and ".png", e.g. "custom-menu3.png" is the drawable custom_menu3
	private int drawableId(String name, String from, String to) {
		// Returning 0 makes setCompoundDrawablesWithIntrinsicBounds show no drawable.
		if (!has(name)) {
			return 0;
		}
		// from is replaced before the general "-" to "_" step, so callers can map a prefix that
		// itself contains "-".
		return ImageNameUtil.getDrawableId("com.melviro.maydiary", name.replace(from, to).replace("-", "_")
				.replace(".png", ""));
	}

	private void showPhotos(String imagePath) {
		// Names are comma-separated, and more than five are cut to five. Example:
		// "a.jpg,b.jpg,c.jpg" gives count 3, so only PIC_GROUPS[2] stays visible and its first
		// three children get bitmaps. An empty path gives count 0, which hides all groups.
		String[] names = has(imagePath) ? imagePath.split(",") : new String[0];
		int count = Math.min(names.length, PIC_GROUPS.length);
		for (int k = 0; k < PIC_GROUPS.length; k++) {
			findViewById(PIC_GROUPS[k]).setVisibility(k == count - 1 ? View.VISIBLE : View.GONE);
		}
		if (count > 0) {
			LinearLayout group = (LinearLayout) findViewById(PIC_GROUPS[count - 1]);
			for (int i = 0; i < count; i++) {
				((ImageView) group.getChildAt(i)).setImageBitmap(Bimp.getBitmap(names[i]));
			}
		}
	}

	private void playSound() {
		// A tap while a player exists stops playback instead of starting another.
		if (mPlayer != null) {
			stopSound();
			return;
		}
		mPlayer = new MediaPlayer();
		// The pause icon is set before preparing. An IOException goes to stopSound, which restores
		// the play icon.
		soundImage.setImageResource(R.drawable.diary_detail_pause_button);
		try {
			mPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/maydiary/audio/" + soundPath);
			mPlayer.prepare();
			mPlayer.start();
			// On completion the player is released, so the next tap starts from the beginning.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					stopSound();
				}
			});
		} catch (IOException e) {
			stopSound();
		}
	}

	private void stopSound() {
		if (mPlayer != null) {
			// Nulling mPlayer after release makes playSound treat playback as stopped.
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
					Intent intent = new Intent(MomentDetailActivity.this, EditMomentActivity.class);
					intent.putExtra("momentId", momentId);
					// Request code 101 is matched in onActivityResult to reload after the edit.
					startActivityForResult(intent, 101);
				} else if (item.getItemId() == R.id.diary_delete) {
					// The row is deleted at once, with no confirmation, and result code 10001
					// tells the caller before this screen closes.
					dbManager.deleteDiaryById(momentId);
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
		// Only a confirmed edit reloads the moment, and result 10002 then tells the caller it
		// changed. A cancelled edit leaves the view and the result as they were.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			showMoment();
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
		// Playback stops whenever the screen leaves the foreground.
		stopSound();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dbManager is null if onCreate did not reach the line that creates it.
		if (dbManager != null) {
			dbManager.closeDB();
		}
	}
}
