/*
 * Runs the diary-writing screen, where the user composes text and picks a date, weather, mood,
 * sticker, photos, a sound clip, a tag, letter paper, font style, colour and size, then saves it
 * all as one Diary row with its Resource rows. Weather, photo, sound and tag choices are made in
 * other activities started for a result, and onActivityResult copies the returned names into the
 * fields that submitDiary later reads. Letter paper, font colour, font style and size are chosen
 * inline through two panels, only one of which is shown at a time. VIP status, read once in
 * onCreate, decides which letter papers and fonts are actually applied rather than only previewed.
 */
package com.melviro.maydiary.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.FontColorListViewAdapter;
import com.melviro.maydiary.adapter.LetterPaperListViewAdapter;
import com.melviro.maydiary.common.Bimp;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.MomentTimeDialog;
import com.melviro.maydiary.common.MomentTimeListener;
import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.constent.ConstentCommon;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.db.entity.Resource;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class WriteDiaryActivity extends BaseActivity {
	private TextView titleText;
	private TextView diaryMonthText;
	private TextView diaryDayText;
	private TextView diaryWeekAndTimeText;
	private TextView diaryPhotoNum;
	private ImageView diaryPhotoImage;
	private ImageView diaryWeatherImage;
	private ImageView diaryFaceImage;
	private ImageView diaryPaperImage;
	private ImageButton diarySoundButton;
	private ImageView vipFontImage;
	private EditText diaryContextText;
	private ImageView letterpaperImage;
	private GridView letterpaperListview;
	private GridView fontColorListview;
	private Button diaryShareButton;
	private Date currentDate;
	private TextView fontSampleText;
	
	private LetterPaperListViewAdapter lpListAdapter;
	private FontColorListViewAdapter fontColorListAdapter;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the four child
	 * screens' results apart by these values.
	 */
	public static final int INT_DIARY_WEATHER = 100;
	public static final int INT_DIARY_PHOTO = 101;
	public static final int INT_DIARY_SOUND = 102;
	public static final int INT_DIARY_TAG = 103;
	/**
	 * The photo, sound, face, weather, sticker, tag and letter-paper names below start with the
	 * defaults shown and are replaced only by a RESULT_OK reply or an inline pick; submitDiary
	 * reads them as they stand at save time.
	 */
	private String photoName = "";// 照片名称
	private String soundPath = "";// 声音文件路径
	private String soundTime = "";// 声音时长 秒
	private String faceName = "diary_mood1.png";// 表情
	private String weatherName = "write_weather1.png";// 天气
	private String paperName = "";// 便签
	private String tagName = "";// 标签
	private String letterpaperName = "";// 信纸
	private String diaryFontColor = "#000000";// 字体颜色
	/**
	 * diaryFontSize is 15 plus the seek bar's progress, so it is never below 15.
	 */
	private int diaryFontSize = 15;// 字体大小
	/**
	 * diaryFontStyle holds the last style actually applied to the diary text and saved, while
	 * fontStyle is the one the arrow buttons step through in 0..6 and may be a preview only.
	 */
	private int diaryFontStyle = 0;// 字体样式
	private int fontStyle = 0;// 字体样式（临时）
	/**
	 * Can only become true when a stored email exists, because the share button refuses to toggle
	 * otherwise.
	 */
	private boolean shareFlag = false;// 保存日记时同时分享到日记墙
	/**
	 * These two flags record whether the letter-paper panel or the font panel is open, so each
	 * button knows whether a click opens or closes its panel.
	 */
	private boolean changeLetterFlag = false;
	private boolean changeFontFlag = false;
	
	/**
	 * True only when SystemHelper.getVipInfo returns exactly "Y"; any other value, including null,
	 * counts as non-VIP.
	 */
	private boolean vipInfo;
	private String[] freeList;
	private String[] vipList;
	
	/**
	 * True while the letter-paper grid shows vipList and false while it shows freeList, so
	 * changeLetterPaper indexes the array the tapped cell came from.
	 */
	private boolean lpVipFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be turned off before setContentView, or Android rejects the window
		// feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.write_diary);
		
		titleText = (TextView) findViewById(R.id.header_title_text);
		titleText.setText(R.string.write_diary_title);
		int imageId = SystemHelper.getHeaderImage();
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(imageId);

		int backId = SystemHelper.getbackImage();
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(backId);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});

		int rightId = SystemHelper.getRightImage(2);
		Button rightButton = (Button) findViewById(R.id.header_confirm_button);
		rightButton.setBackgroundResource(rightId);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitDiary();
			}
		});
		
		// getDWFlag with 4 picks between two splits: when true the free grid shows papers 1 to 10
		// and the VIP grid 11 to 50; otherwise the free grid shows 41 to 50 and the VIP grid holds
		// the other papers.
		if(SystemHelper.getDWFlag(this, 4)){
			freeList = new String[]{
					"small_letter_paper1", "small_letter_paper2", "small_letter_paper3", "small_letter_paper4", "small_letter_paper5",
					"small_letter_paper6", "small_letter_paper7", "small_letter_paper8", "small_letter_paper9", "small_letter_paper10"};
			vipList = new String[] {"small_letter_paper11",
					"small_letter_paper12", "small_letter_paper13", "small_letter_paper14", "small_letter_paper15",
					"small_letter_paper16", "small_letter_paper17", "small_letter_paper18", "small_letter_paper19",
					"small_letter_paper20", "small_letter_paper21", "small_letter_paper22", "small_letter_paper23",
					"small_letter_paper24", "small_letter_paper25", "small_letter_paper26", "small_letter_paper27",
					"small_letter_paper28", "small_letter_paper29", "small_letter_paper30", "small_letter_paper31",
					"small_letter_paper32", "small_letter_paper33", "small_letter_paper34", "small_letter_paper35",
					"small_letter_paper36", "small_letter_paper37", "small_letter_paper38", "small_letter_paper39",
					"small_letter_paper40", "small_letter_paper41", "small_letter_paper42", "small_letter_paper43",
					"small_letter_paper44", "small_letter_paper45", "small_letter_paper46", "small_letter_paper47",
					"small_letter_paper48", "small_letter_paper49", "small_letter_paper50" };
		}else {
			freeList = new String[]{
					"small_letter_paper41", "small_letter_paper42", "small_letter_paper43", "small_letter_paper44", "small_letter_paper45",
					"small_letter_paper46", "small_letter_paper47", "small_letter_paper48", "small_letter_paper49", "small_letter_paper50"};
			vipList = new String[] {
					"small_letter_paper1", "small_letter_paper2", "small_letter_paper3","small_letter_paper4",
					"small_letter_paper5", "small_letter_paper6", "small_letter_paper7", "small_letter_paper8",
					"small_letter_paper9", "small_letter_paper10", "small_letter_paper11", "small_letter_paper12",
					"small_letter_paper13", "small_letter_paper31", "small_letter_paper32", "small_letter_paper33",
					"small_letter_paper34", "small_letter_paper35", "small_letter_paper36", "small_letter_paper37",
					"small_letter_paper38", "small_letter_paper39", "small_letter_paper14", "small_letter_paper15",
					"small_letter_paper16", "small_letter_paper17", "small_letter_paper18", "small_letter_paper19",
					"small_letter_paper20", "small_letter_paper21", "small_letter_paper22", "small_letter_paper23",
					"small_letter_paper24", "small_letter_paper25", "small_letter_paper26", "small_letter_paper27",
					"small_letter_paper28", "small_letter_paper29", "small_letter_paper30", "small_letter_paper31",
					"small_letter_paper32", "small_letter_paper33", "small_letter_paper34", "small_letter_paper35",
					"small_letter_paper36", "small_letter_paper37", "small_letter_paper38", "small_letter_paper39"};
		}
		
		// The VIP state is read once here, so a change made while this screen is open only takes
		// effect when it is created again.
		String vip = SystemHelper.getVipInfo(this);
		if("Y".equals(vip)){
			vipInfo = true;
		}else{
			vipInfo = false;
		}
		
		letterpaperImage = (ImageView) findViewById(R.id.letterpaper_image);
		// The starting letter paper is picked at random: Math.random() is in [0,1), so VIP users
		// get a number from 1 to 50 and others from 1 to 10; for example 0.37 * 50 gives 18, plus
		// 1 is 19.
		int random = 0;
		if(vipInfo){
			random = (int) (Math.random() * 50) + 1;
		}else{
			random = (int) (Math.random() * 10) + 1;
		}
		// The full-size drawable is named without the "small_" prefix, while letterpaperName keeps
		// it so it matches the thumbnail names used by the grid adapter.
		int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", "letter_paper" + random);
		letterpaperImage.setBackgroundResource(iid);
		letterpaperName = "small_letter_paper" + random;

		// An inputDate extra, when given and non-empty, sets the diary's date; otherwise the diary
		// is dated now.
		String inputDate = getIntent().getStringExtra("inputDate");
		if (inputDate != null && inputDate.length() > 0) {
			currentDate = DateFormatHelper.StrToDate(inputDate);
		} else {
			currentDate = new Date();
		}

		String month = DateFormatHelper.getMMNoZero(currentDate);
		String day = DateFormatHelper.getddNoZero(currentDate);
		String weekAndTime = DateFormatHelper.getWeekAndTime(currentDate);
		diaryMonthText = (TextView) findViewById(R.id.diary_month_text);
		diaryMonthText.setText(month + "月");
		diaryDayText = (TextView) findViewById(R.id.diary_day_text);
		diaryDayText.setText(day);
		diaryWeekAndTimeText = (TextView) findViewById(R.id.diary_week_text);
		diaryWeekAndTimeText.setText(weekAndTime);

		ImageButton calendarButton = (ImageButton) findViewById(R.id.diary_time_button);
		int themeId = SystemHelper.getThemeId();
		// Only theme ids 1 to 6 get a calendar background; any other id leaves the layout's own
		// background.
		if (themeId == 1) {
			calendarButton.setBackgroundResource(R.drawable.diary_calendar_bg1);
		} else if (themeId == 2) {
			calendarButton.setBackgroundResource(R.drawable.diary_calendar_bg2);
		} else if (themeId == 3) {
			calendarButton.setBackgroundResource(R.drawable.diary_calendar_bg3);
		} else if (themeId == 4) {
			calendarButton.setBackgroundResource(R.drawable.diary_calendar_bg4);
		} else if (themeId == 5) {
			calendarButton.setBackgroundResource(R.drawable.diary_calendar_bg5);
		} else if (themeId == 6) {
			calendarButton.setBackgroundResource(R.drawable.diary_calendar_bg6);
		}
		calendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MomentTimeListener myListener = new MomentTimeListener() {
					@Override
					public void refreshActivity(String timeStr, Dialog dialog) {
						if (timeStr.length() > 0) {
							// The picker works to the minute, so the current clock's seconds are
							// appended before parsing to give a full timestamp.
							String second = DateFormatHelper.getSecond();
							currentDate = DateFormatHelper.StrToDate(timeStr
									+ ":" + second);
							String month = DateFormatHelper
									.getMMNoZero(currentDate);
							String day = DateFormatHelper
									.getddNoZero(currentDate);
							String weekAndTime = DateFormatHelper
									.getWeekAndTime(currentDate);
							diaryMonthText.setText(month + "月");
							diaryDayText.setText(day);
							diaryWeekAndTimeText.setText(weekAndTime);
						}
						dialog.dismiss();
					}
				};
				// The dialog is seeded with the current diary date, so it opens on the time
				// already shown.
				String ymdhm = DateFormatHelper.getYMDHM(currentDate);
				MomentTimeDialog.Builder builder = new MomentTimeDialog.Builder(WriteDiaryActivity.this,
						myListener, ymdhm);
				builder.create().show();
			}
		});

		diaryWeatherImage = (ImageView) findViewById(R.id.diary_weather_image);
		diaryWeatherImage.setImageResource(R.drawable.write_weather1);
		diaryFaceImage = (ImageView) findViewById(R.id.diary_face_image);
		diaryFaceImage.setImageResource(R.drawable.diary_mood1);
		diaryPaperImage = (ImageView) findViewById(R.id.diary_paper_image);
		ImageButton weatherButton = (ImageButton) findViewById(R.id.diary_weather_button);
		weatherButton.setBackgroundResource(R.drawable.diary_weather_bg);
		weatherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current weather, face and sticker names are passed in so the picker starts
				// from the present selection; its reply is handled under INT_DIARY_WEATHER.
				Intent intent = new Intent(WriteDiaryActivity.this,
						DiaryWeatherActivity.class);
				intent.putExtra("weatherName", weatherName);
				intent.putExtra("faceName", faceName);
				intent.putExtra("paperName", paperName);
				startActivityForResult(intent, INT_DIARY_WEATHER);
			}
		});
		diaryPhotoImage = (ImageView) findViewById(R.id.diary_photo_image);
		diaryPhotoNum = (TextView) findViewById(R.id.diary_photo_num_text);
		diaryPhotoNum.setVisibility(View.GONE);
		ImageButton photoButton = (ImageButton) findViewById(R.id.diary_photo_button);
		photoButton.setBackgroundResource(R.drawable.diary_photo_bg);
		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The existing comma-separated photo list goes to the photo screen so it can be
				// edited rather than replaced.
				Intent intent = new Intent(WriteDiaryActivity.this,
						MomentPhotoActivity.class);
				intent.putExtra("photoName", photoName);
				startActivityForResult(intent, INT_DIARY_PHOTO);
			}
		});
		diarySoundButton = (ImageButton) findViewById(R.id.diary_sound_button);
		diarySoundButton.setBackgroundResource(R.drawable.diary_sound_button);
		diarySoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WriteDiaryActivity.this,
						MomentSoundActivity.class);
				intent.putExtra("soundPath", soundPath);
				intent.putExtra("soundTime", soundTime);
				// 180 is passed as soundLength to the recording screen together with any existing
				// recording and its duration.
				intent.putExtra("soundLength", 180);
				startActivityForResult(intent, INT_DIARY_SOUND);
			}
		});

		// Both inline panels start hidden; they are captured as final so the click listeners below
		// can switch them.
		final View layout = findViewById(R.id.change_letterpaper_layout);
		layout.setVisibility(View.GONE);
		final View fontColorlayout = findViewById(R.id.change_font_layout);
		fontColorlayout.setVisibility(View.GONE);

		Button letterpaperButton = (Button) findViewById(R.id.change_letterpaper_button);
		letterpaperButton.setBackgroundResource(R.drawable.diary_letterpaper_button);
		letterpaperButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the letter-paper panel always hides the font panel first, so at most one
				// panel is on screen.
				fontColorlayout.setVisibility(View.GONE);
				if (changeLetterFlag) {
					changeLetterFlag = false;
					layout.setVisibility(View.GONE);
				} else {
					changeLetterFlag = true;
					layout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		Button fontButton = (Button) findViewById(R.id.change_font_button);
		fontButton.setBackgroundResource(R.drawable.diary_font_button);
		fontButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the letter-paper button: the letter-paper panel is hidden before the
				// font panel is toggled.
				layout.setVisibility(View.GONE);
				if (changeFontFlag) {
					changeFontFlag = false;
					fontColorlayout.setVisibility(View.GONE);
				} else {
					changeFontFlag = true;
					fontColorlayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The VIP badge next to the font sample is hidden until changeFont reaches a style above
		// 2.
		vipFontImage = (ImageView) findViewById(R.id.font_vip_image);
		vipFontImage.setVisibility(View.GONE);
		
		Button tagButton = (Button) findViewById(R.id.change_tag_button);
		tagButton.setBackgroundResource(R.drawable.diary_tag_button);
		tagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WriteDiaryActivity.this,
						MomentTagActivity.class);
				intent.putExtra("tagName", tagName);
				startActivityForResult(intent, INT_DIARY_TAG);
			}
		});
		
		diaryShareButton = (Button) findViewById(R.id.diary_share_button);
		diaryShareButton.setBackgroundResource(R.drawable.diary_share_no);
		diaryShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs an account: with no stored email the click only shows a notice
				// that the user has not registered or logged in, and shareFlag stays false.
				String email = PreferencesUtils.getString(WriteDiaryActivity.this, "email", "");
				if (email != null && email.length() > 0) {
					if (shareFlag) {
						shareFlag = false;
						diaryShareButton.setBackgroundResource(R.drawable.diary_share_no);
					} else {
						shareFlag = true;
						diaryShareButton.setBackgroundResource(R.drawable.diary_share_yes);
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(WriteDiaryActivity.this);
					builder.setTitle("分享提示");
					builder.setMessage("您尚未注册或登录星语账号，无法分享到日记墙");
					builder.setPositiveButton("确定", null);
					builder.show();
				}
			}
		});

		// When SystemHelper.getDWFlag with 1 is false the share button is hidden, so shareFlag
		// stays false and nothing is posted.
		if(!SystemHelper.getDWFlag(this, 1)){
			diaryShareButton.setVisibility(View.GONE);
		}
		
		diaryContextText = (EditText) findViewById(R.id.diary_context_text);
		
		letterpaperListview = (GridView) findViewById(R.id.letter_paper_list);
				
		// The grid starts on the free papers, matching lpVipFlag's initial false.
		lpListAdapter = new LetterPaperListViewAdapter(freeList, this, "");
		letterpaperListview.setAdapter(lpListAdapter);
		
		// All thumbnails sit in one row, one column per paper, with the grid widened to 53 dp per
		// item and converted to pixels by the screen density; 10 papers at density 2.0 give 10 *
		// 53 * 2 = 1060 px.
		int size = freeList.length;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int allWidth = (int) (size * 53 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		letterpaperListview.setLayoutParams(params);
		
		letterpaperListview.setNumColumns(size);
		letterpaperListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				changeLetterPaper(position);
			}
		});
		
		// Switching tabs swaps the adapter's array and recomputes the row width for the new count,
		// because the grid keeps one column per item.
		Button freeButton = (Button) findViewById(R.id.free_letterpaper_button);
		freeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lpVipFlag = false;
				int size = freeList.length;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				int allWidth = (int) (size * 53 * density);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				letterpaperListview.setLayoutParams(params);

				letterpaperListview.setNumColumns(size);
				lpListAdapter.letterpaperList = freeList;
				lpListAdapter.notifyDataSetChanged();
			}
		});
		
		Button vipButton = (Button) findViewById(R.id.vip_letterpaper_button);
		vipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting lpVipFlag here makes later taps resolve against vipList, where non-VIP
				// users are refused in changeLetterPaper.
				lpVipFlag = true;
				int size = vipList.length;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				int allWidth = (int) (size * 53 * density);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				letterpaperListview.setLayoutParams(params);

				letterpaperListview.setNumColumns(size);
				lpListAdapter.letterpaperList = vipList;
				lpListAdapter.notifyDataSetChanged();
			}
		});
		
		// Colours are stored as hex strings so the same value can go to Color.parseColor and
		// straight into the saved diary.
		final String[] fontColorList = {"#000000","#464646","#8c8c8c","#c8c8c8","#ffffff",
											"#ff0000","#ff7800","#ffea00","#aeff00","#00ff00",
											"#00c6ff","#0078ff","#55c19a","#9771d6","#f2587a",
											"#ffdb76","#f1389f","#de00ff","#898397","#666685",
											"#55c19a","#c8d55d","#bf9772","#bf7272"};
		fontColorListview = (GridView) findViewById(R.id.font_color_list);

		fontColorListAdapter = new FontColorListViewAdapter(fontColorList, this, "");
		fontColorListview.setAdapter(fontColorListAdapter);
		
		int fontColorsize = fontColorList.length;
		DisplayMetrics fontColorDm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(fontColorDm);
		float fontColorDensity = fontColorDm.density;
		// Same one-row layout as the letter papers, at 45 dp per swatch: 24 swatches at density
		// 1.5 give 24 * 45 * 1.5 = 1620 px.
		int fontColorallWidth = (int) (fontColorsize * 45 * fontColorDensity);
		LinearLayout.LayoutParams fontColorparams = new LinearLayout.LayoutParams(
				fontColorallWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		fontColorListview.setLayoutParams(fontColorparams);
		
		fontColorListview.setNumColumns(fontColorsize);
		fontColorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Colour swatches are free to everyone: the pick is stored, marked in the adapter
				// and applied to the text right away.
				diaryFontColor = fontColorList[position];
				fontColorListAdapter.fontColorName = diaryFontColor;
				fontColorListAdapter.notifyDataSetChanged();
				
				diaryContextText.setTextColor(Color.parseColor(diaryFontColor));
			}
		});
		
		fontSampleText = (TextView) findViewById(R.id.font_sample_text);
		
		final Button leftFontButton = (Button) findViewById(R.id.font_left_button);
		final Button rightFontButton = (Button) findViewById(R.id.font_right_button);
		// fontStyle starts at 0, the lowest style, so the left arrow starts dimmed.
		leftFontButton.setAlpha(0.5F);
		leftFontButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Left arrow: at 0 it only stays dimmed; otherwise it steps down one, dims itself
				// on reaching 0, re-enables the right arrow and applies the new style.
				if (fontStyle <= 0) {
					leftFontButton.setAlpha(0.5F);
				} else {
					fontStyle -= 1;
					if (fontStyle == 0) {
						leftFontButton.setAlpha(0.5F);
					}else{
						leftFontButton.setAlpha(1F);
					}
					rightFontButton.setAlpha(1F);
					changeFont();
				}
			}
		});
		
		rightFontButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Right arrow: the upper bound is 6; stepping up to 6 dims this arrow and
				// re-enables the left one.
				if (fontStyle >= 6) {
					rightFontButton.setAlpha(0.5F);
				} else {
					fontStyle += 1;
					if (fontStyle == 6) {
						rightFontButton.setAlpha(0.5F);
					}else{
						rightFontButton.setAlpha(1F);
					}
					leftFontButton.setAlpha(1F);
					changeFont();
				}
				changeFont();
			}
		});
		
		SeekBar diarySeekBar = (SeekBar) findViewById(R.id.diary_seekBar);
		diarySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 gives size 15 and progress 10 gives 25; setTextSize with one argument
				// treats the number as scaled pixels.
				diaryFontSize = progress + 15;
				diaryContextText.setTextSize(diaryFontSize);
			}
		});
	}
	
	/**
	 * Applies the tapped letter paper, with position being an index into whichever list the grid
	 * currently shows. On the VIP tab a non-VIP user only gets a toast saying the paper is
	 * VIP-only and the previous paper, image and highlight stay as they were. Otherwise the
	 * full-size image is shown and the adapter highlights the pick by its "small_" name, which is
	 * also kept for saving.
	 */
	private void changeLetterPaper(int position) {
		String pName = "";
		if (lpVipFlag) {
			if (vipInfo) {
				pName = vipList[position];
			} else {
				Toast.makeText(WriteDiaryActivity.this, "此信纸为vip专属信纸", Toast.LENGTH_SHORT).show();
				return;
			}

		} else {
			pName = freeList[position];
		}
		int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary",
				pName.replace("small_", ""));
		letterpaperImage.setBackgroundResource(iid);

		lpListAdapter.letterpaperName = pName;
		lpListAdapter.notifyDataSetChanged();
		letterpaperName = pName;
	}
	
	/**
	 * Applies fontStyle in three bands: 0 restores the default typeface, 1 and 2 load
	 * fonts/cf1.ttf or fonts/cf2.ttf for everyone, and 3 to 6 are VIP fonts. For a non-VIP user a
	 * VIP font is loaded only onto the sample text, so the diary text and diaryFontStyle keep the
	 * last applied style; for example stepping from 2 to 3 previews cf3 while the saved style
	 * stays 2.
	 */
	private void changeFont(){
        //可用字体共有6种
		if(fontStyle == 0){
			vipFontImage.setVisibility(View.GONE);
			diaryContextText.setTypeface(Typeface.DEFAULT);
			fontSampleText.setTypeface(Typeface.DEFAULT);
			diaryFontStyle = fontStyle;
		}else if(fontStyle > 2){
			vipFontImage.setVisibility(View.VISIBLE);
			if(vipInfo){
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/cf"+fontStyle+".ttf");
				diaryContextText.setTypeface(tf);
				fontSampleText.setTypeface(tf);
				diaryFontStyle = fontStyle;
			}else{
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/cf"+fontStyle+".ttf");
				fontSampleText.setTypeface(tf);
			}
		}else{
			vipFontImage.setVisibility(View.GONE);
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/cf"+fontStyle+".ttf");
			diaryContextText.setTypeface(tf);
			fontSampleText.setTypeface(tf);
			diaryFontStyle = fontStyle;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INT_DIARY_WEATHER) {
			if (resultCode == RESULT_OK) {
				faceName = data.getStringExtra("faceName");
				weatherName = data.getStringExtra("weatherName");
				paperName = data.getStringExtra("paperName");

				// Returned names carry a ".png" suffix that drawable lookup does not use, so it is
				// stripped: "write_weather1.png" resolves the drawable write_weather1.
				int weatherId = ImageNameUtil.getDrawableId("com.melviro.maydiary", weatherName.replace(".png", ""));
				diaryWeatherImage.setImageResource(weatherId);

				int faceId = ImageNameUtil.getDrawableId("com.melviro.maydiary", faceName.replace(".png", ""));
				diaryFaceImage.setImageResource(faceId);

				
				// An empty sticker name clears the image, since resource id 0 sets no image.
				if(paperName != null && paperName.length()>0){
					int paperId = ImageNameUtil.getDrawableId("com.melviro.maydiary", paperName.replace(".png", ""));
					diaryPaperImage.setImageResource(paperId);
				}else{
					diaryPaperImage.setImageResource(0);
				}
			}
		} else if (requestCode == INT_DIARY_PHOTO) {
			if (resultCode == RESULT_OK) {
				photoName = data.getStringExtra("photoName");
				if (photoName != null && photoName.length() > 0) {
					// photoName is a comma-separated list: the badge shows how many entries there
					// are and the first one is shown as the thumbnail; "a.jpg,b.jpg" shows 2 and
					// the image for a.jpg.
					String[] photoTmp = photoName.split(",");
					diaryPhotoNum.setVisibility(View.VISIBLE);
					diaryPhotoNum.setText(photoTmp.length + "");
					
					Bitmap bitmap = Bimp.getBitmap(photoTmp[0]);
					diaryPhotoImage.setImageBitmap(bitmap);
				} else {
					diaryPhotoNum.setVisibility(View.GONE);
					diaryPhotoImage.setImageDrawable(null);
				}
			}
		} else if (requestCode == INT_DIARY_SOUND) {
			if (resultCode == RESULT_OK) {
				soundPath = data.getStringExtra("soundPath");
				soundTime = data.getStringExtra("soundTime");
				// A non-empty path switches the sound button to its recorded look; an empty one
				// switches it back.
				if (soundPath != null && soundPath.length() > 0) {
					diarySoundButton.setBackgroundResource(R.drawable.diary_sound_green_button);
				} else {
					diarySoundButton.setBackgroundResource(R.drawable.diary_sound_button);
				}
			}
		} else if (requestCode == INT_DIARY_TAG) {
			if (resultCode == RESULT_OK) {
				// A chosen tag replaces the screen title; clearing it restores the default title.
				tagName = data.getStringExtra("tagName");
				if (tagName != null && tagName.length() > 0) {
					titleText.setText(tagName);
				} else {
					titleText.setText(R.string.write_diary_title);
				}
			}
		}
	}

	/**
	 * Saves only when at least one of text, photo or sound is present, else shows a notice that
	 * one of them is required. The diary row is written first, then one Resource row for the sound
	 * and one per photo, and the database is closed before any share is sent. On success the
	 * screen returns RESULT_OK and closes.
	 */
	private void submitDiary() {
		if (diaryContextText.length() <= 0 && photoName.length() <= 0 && soundPath.length() <= 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("保存提示");
			builder.setMessage("文字，照片，语音必须选择一项");
			builder.setPositiveButton("确定", null);
			builder.show();
		} else {
			DBManager dbManager = new DBManager(this);
			Diary diary = new Diary();
			diary.userId = SystemHelper.getUserId(this);
			diary.deleteFlag = "0";
			diary.synStatus = "0";
			diary.version = "0";
			diary.remoteId = "0";
			diary.version = "";
			diary.context = diaryContextText.getText().toString();
			diary.categoryId = "10";
			diary.lat = "0.0";
			diary.lon = "0.0";
			diary.city = "";

			// byteLength is an estimate: 1, plus 8 per second of sound, plus 100 per photo; a
			// 12-second clip with three photos gives 1 + 96 + 300 = 397.
			int byteLength = 1;
			if (soundTime != null && soundTime.length() > 0) {
				// Integer.parseInt throws NumberFormatException on anything that is not a plain
				// integer, so soundTime must hold bare digits here.
				byteLength += Integer.parseInt(soundTime) * 8;
			}
			if (photoName != null && photoName.length() > 0) {
				String[] tmp = photoName.split(",");
				byteLength += tmp.length * 100;
			}
			diary.byteLength = byteLength + "";
			diary.imagePath = photoName;
			// soundCount always ends with a double quote, added only when it is not already
			// present, so "12" is stored as 12".
			if (soundTime != null && soundTime.length() > 0) {
				if(soundTime.contains("\"")){
					diary.soundCount = soundTime;
				}else{
					diary.soundCount = soundTime + "\"";
				}
				
				diary.soundPath = soundPath;
			}
			// Stored names use a different form from the drawable names: "write_weather1.png"
			// becomes "newweather1.png", and underscores in face and sticker names become hyphens,
			// so "diary_mood1.png" becomes "diary-mood1.png"; an empty sticker stays empty.
			diary.weather = weatherName.replace("write_", "new");
			diary.diaryFace = faceName.replace("_", "-");
			diary.sticker = paperName.replace("_", "-");
			diary.tagName = tagName;
			// The letter paper is saved as a file name: "small_letter_paper7" becomes
			// "letter-paper7.jpg".
			diary.letterPaper = letterpaperName.replace("small_", "").replace("_", "-") + ".jpg";
			diary.fontStyle = SystemHelper.getFontStyleIn(diaryFontStyle);
			diary.fontColor = diaryFontColor;
			diary.fontSize = diaryFontSize+"";
			// Every date field, including createTime and updateTime, comes from currentDate, so a
			// diary backdated in the time picker is filed and sorted under that date rather than
			// the save time.
			diary.createYmd = DateFormatHelper.getYYYYMMDD(currentDate);
			diary.createYm = DateFormatHelper.getYYYYMM(currentDate);
			diary.createMd = DateFormatHelper.getMMDD(currentDate);
			diary.sortTime = DateFormatHelper.getSortTime(currentDate);
			diary.createTime = DateFormatHelper.getYMDHMS(currentDate);
			diary.updateTime = DateFormatHelper.getYMDHMS(currentDate);
			dbManager.addDiary(diary);

			// 保存
			if (soundPath != null && soundPath.length() > 0) {
				Resource resource = new Resource();
				// Resource rows are added with diaryId "0" and "0" for the upload, sync, error and
				// delete fields; the sound file is filed under /audio/ and each photo under
				// /images/.
				resource.diaryId = "0";
				resource.resourcePath = soundPath;
				resource.resourceRootPath = "/audio/";
				resource.resourceUpDownFlag = "0";
				resource.resourceSyncFlag = "0";
				resource.errorCount = "0";
				resource.deleteFlag = "0";
				dbManager.addResource(resource);
			}
			if (photoName != null && photoName.length() > 0) {
				String[] tmp = photoName.split(",");
				for (int i = 0; i < tmp.length; i++) {
					Resource resource = new Resource();
					resource.diaryId = "0";
					resource.resourcePath = tmp[i];
					resource.resourceRootPath = "/images/";
					resource.resourceUpDownFlag = "0";
					resource.resourceSyncFlag = "0";
					resource.errorCount = "0";
					resource.deleteFlag = "0";
					dbManager.addResource(resource);
				}
			}

			dbManager.closeDB();

			// Sharing happens after the local save, so the diary is stored whether or not the post
			// reaches the server.
			if (shareFlag) {
				shareDiaryToWall(this, diary);
			}

			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Posts a text-only copy of the diary to the diary wall, with empty image, sound and city
	 * values and zero coordinates. It starts from the common parameters returned by
	 * SystemHelper.getCommonParams and adds the diary's own fields, sending letterPaper under the
	 * key "latterPaper". The request goes out with a null callback, so its response and any
	 * failure are not seen by the caller.
	 */
	static void shareDiaryToWall(Context context, Diary diary) {
		RequestParams reqparams = SystemHelper.getCommonParams(context);
		reqparams.addBodyParameter("context", diary.context);
		reqparams.addBodyParameter("diaryFace", diary.diaryFace);
		reqparams.addBodyParameter("city", "");
		reqparams.addBodyParameter("fontColor", diary.fontColor);
		reqparams.addBodyParameter("fontStyle", diary.fontStyle);
		reqparams.addBodyParameter("fontSize", diary.fontSize);
		reqparams.addBodyParameter("imagePath", "");
		reqparams.addBodyParameter("lat", "0");
		reqparams.addBodyParameter("lon", "0");
		reqparams.addBodyParameter("latterPaper", diary.letterPaper);
		reqparams.addBodyParameter("soundCount", "");
		reqparams.addBodyParameter("soundPath", "");
		reqparams.addBodyParameter("sticker", diary.sticker);
		reqparams.addBodyParameter("weather", diary.weather);
		reqparams.addBodyParameter("clientCreateTime", diary.createTime);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ConstentCommon.serverAddress() + "/u/diarywall/addDwDiary", reqparams, null);
	}

	private void goback() {
		// Uses the same emptiness test as submitDiary: an empty draft closes at once, anything
		// else asks whether to delete this diary and closes only on confirm.
		if (diaryContextText.length() <= 0 && photoName.length() <= 0 && soundPath.length() <= 0) {
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("删除提醒");
			builder.setMessage("您确定要删除这篇日记吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					closeView();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}

	private void closeView() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through goback so a draft is never dropped without the
		// confirm dialog; returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent's onResume and onPause calls are paired in the matching lifecycle methods
		// so the analytics agent sees when this screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
