/*
 * Loads one stored diary row, chosen by the id in the launching intent, and lets the user edit it
 * in place: text, date and time, weather, face, sticker, photos, recording, tag, letter paper and
 * font face, colour and size. onCreate fills the views and the editing fields from the row, then
 * wires buttons that either change those fields directly or start picker activities whose answers
 * come back through onActivityResult under four request codes. The fields are the state shared by
 * all handlers. submitDiary reads them, reverses the name conversions done on load, overwrites the
 * row, records new media paths as resource rows and can share the entry. VIP status gates the
 * extra letter papers and fonts.
 */
package com.melviro.maydiary.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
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
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.db.entity.Resource;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class EditDiaryActivity extends BaseActivity {
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, so they must
	 * stay distinct.
	 */
	public final static int INT_DIARY_WEATHER = 100;
	public final static int INT_DIARY_PHOTO = 101;
	public final static int INT_DIARY_SOUND = 102;
	public final static int INT_DIARY_TAG = 103;
	/**
	 * Date shown in the header and written into every date field on save; starts from the stored
	 * updateTime and is replaced whenever the time picker returns a value.
	 */
	private Date currentDate;
	/**
	 * Row id from the intent extra, 0 when the extra is absent; the same id is used to load the
	 * row and later to overwrite it.
	 */
	private int diaryId;
	private DBManager dbManager;
	private TextView diaryWeekAndTimeText;
	private TextView diaryMonthText;
	private TextView diaryDayText;
	private ImageView diaryWeatherImage;
	private ImageView diaryFaceImage;
	private ImageView diaryPaperImage;
	private ImageView diaryPhotoImage;
	private EditText diaryContextText;
	private ImageButton diarySoundButton;
	private TextView diaryPhotoNum;
	private Button diaryShareButton;
	/**
	 * Comma-separated photo paths; the first is shown as the thumbnail and the number of entries
	 * as the badge.
	 */
	private String photoName = "";
	private String soundPath = "";
	/**
	 * Paths as loaded; submitDiary compares against these so resource rows are added only when the
	 * recording or the photo list changed.
	 */
	private String oldSoundPath = "";
	private String oldImagePath = "";
	/**
	 * Recording length without the quote mark the stored value carries; submitDiary appends it
	 * again.
	 */
	private String soundTime = "";
	/**
	 * Face, weather and sticker names are kept in drawable form (underscores, and a write_ prefix
	 * for weather) so they can be passed straight to ImageNameUtil; submitDiary converts them
	 * back.
	 */
	private String faceName = "";
	private String weatherName = "";
	private String paperName = "";
	private String tagName = "";
	/**
	 * Always held in thumbnail form with the small_ prefix, so it matches entries of freeList and
	 * vipList.
	 */
	private String letterpaperName = "";
	/**
	 * Index browsed with the arrow buttons; their handlers keep it between 0 and 6.
	 */
	private int fontStyle = 0;
	/**
	 * Last font index actually applied to the editor, which is what gets saved; it lags behind
	 * fontStyle while a non-VIP user previews a VIP font.
	 */
	private int diaryFontStyle = 0;
	private String diaryFontColor = "";
	private float diaryFontSize = 0;
	private GridView letterpaperListview;
	private GridView fontColorListview;
	private LetterPaperListViewAdapter lpListAdapter;
	private FontColorListViewAdapter fontColorListAdapter;
	private ImageView letterpaperImage;
	private ImageView vipFontImage;
	private TextView fontSampleText;
	private String[] freeList;
	private boolean vipInfo;
	private String[] vipList;
	private boolean shareFlag = false;
	private boolean changeLetterFlag = false;
	private boolean changeFontFlag = false;
	/**
	 * True while the grid shows vipList, so a tapped position indexes that array instead of
	 * freeList.
	 */
	private boolean lpVipFlag = false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.write_diary);

		TextView titleText = (TextView) findViewById(R.id.header_title_text);
		titleText.setText(R.string.edit_diary_title);

		int imageId = SystemHelper.getHeaderImage();
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(imageId);

		final int backId = SystemHelper.getbackImage();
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
		// Only the exact string "Y" counts as VIP; any other value, null included, gives false.
		String vip = SystemHelper.getVipInfo(EditDiaryActivity.this);
		if ("Y".equals(vip)) {
			vipInfo = true;
		} else {
			vipInfo = false;
		}
		freeList = new String[] { "small_letter_paper1","small_letter_paper2","small_letter_paper3","small_letter_paper4","small_letter_paper5",
				"small_letter_paper6","small_letter_paper7","small_letter_paper8","small_letter_paper9","small_letter_paper10"};
		vipList = new String[] { "small_letter_paper11","small_letter_paper12","small_letter_paper13","small_letter_paper14","small_letter_paper15",
				"small_letter_paper16","small_letter_paper17","small_letter_paper18","small_letter_paper19","small_letter_paper20",
				"small_letter_paper21","small_letter_paper22","small_letter_paper23","small_letter_paper24","small_letter_paper25",
				"small_letter_paper26","small_letter_paper27","small_letter_paper28","small_letter_paper29","small_letter_paper30"};

		diaryId = getIntent().getIntExtra("diaryId", 0);
		dbManager = new DBManager(EditDiaryActivity.this);
		Diary diary = dbManager.queryDiaryById(diaryId);

		// The stored style is translated by SystemHelper into the browsing index used by the
		// arrows and changeFont.
		fontStyle = SystemHelper.getFontStyleOut(diary.fontStyle);
		diaryFontColor = diary.fontColor;
		// Float.parseFloat throws if the stored size is not a number.
		diaryFontSize = Float.parseFloat(diary.fontSize);
		
		letterpaperImage = (ImageView) findViewById(R.id.letterpaper_image);
		// The stored name is turned into a drawable name: for example "letter-paper3.jpg" becomes
		// "letter_paper3", the full-size background, and "small_letter_paper3", the thumbnail form
		// kept for the grid and for saving.
		letterpaperName = "small_"+diary.letterPaper.replace("-", "_").replace(".jpg", "");
		int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", diary.letterPaper.replace("-", "_").replace(".jpg", ""));
		letterpaperImage.setBackgroundResource(iid);

		currentDate = DateFormatHelper.StrToDate(diary.updateTime);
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
		// Each theme id from 1 to 6 picks its own calendar background; any other id leaves the
		// layout default.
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
			public void onClick(View v) {
				MomentTimeListener myListener = new MomentTimeListener() {
					public void refreshActivity(String strTime, Dialog alertDialog) {
						// An empty string means nothing was picked, so the date and labels stay
						// unchanged; the dialog is dismissed in both cases.
						if (strTime.length() > 0) {
							// The picker works to the minute, so the current clock seconds are
							// appended before parsing to get a full timestamp.
							String second = DateFormatHelper.getSecond();
							currentDate = DateFormatHelper.StrToDate(strTime + ":" + second);
							String month = DateFormatHelper.getMMNoZero(currentDate);
							String day = DateFormatHelper.getddNoZero(currentDate);
							String weekAndTime = DateFormatHelper.getWeekAndTime(currentDate);

							diaryMonthText.setText(month + "月");
							diaryDayText.setText(day);
							diaryWeekAndTimeText.setText(weekAndTime);
						}
						alertDialog.dismiss();
					}
				};

				// The dialog is seeded with the current value so it opens on the date being
				// edited.
				String ymdhm = DateFormatHelper.getYMDHM(currentDate);
				MomentTimeDialog.Builder builder = new MomentTimeDialog.Builder(EditDiaryActivity.this, myListener, ymdhm);
				builder.create().show();
			}
		});

		diaryWeatherImage = (ImageView) findViewById(R.id.diary_weather_image);
		// Stored weather names use a "new" prefix and the drawables a "write_" prefix; submitDiary
		// swaps them back.
		weatherName = diary.weather.replace("new", "write_");
		int weatherIId = ImageNameUtil.getDrawableId("com.melviro.maydiary", weatherName.replace(".png", ""));
		diaryWeatherImage.setImageResource(weatherIId);

		diaryFaceImage = (ImageView) findViewById(R.id.diary_face_image);
		// Hyphens become underscores to form a valid drawable name; saving turns every underscore
		// back into a hyphen.
		faceName = diary.diaryFace.replace("-", "_");
		int faceIId = ImageNameUtil.getDrawableId("com.melviro.maydiary", faceName.replace(".png", ""));
		diaryFaceImage.setImageResource(faceIId);

		diaryPaperImage = (ImageView) findViewById(R.id.diary_paper_image);
		// The sticker is optional; without one paperName stays empty and the image keeps its
		// layout default.
		if (diary.sticker != null && diary.sticker.length() > 0) {
			paperName = diary.sticker.replace("-", "_");
			int paperIId = ImageNameUtil.getDrawableId("com.melviro.maydiary", paperName.replace(".png", ""));
			diaryPaperImage.setImageResource(paperIId);
		}

		ImageButton weatherButton = (ImageButton) findViewById(R.id.diary_weather_button);
		weatherButton.setBackgroundResource(R.drawable.diary_weather_bg);
		weatherButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(EditDiaryActivity.this, DiaryWeatherActivity.class);
				intent.putExtra("weatherName", weatherName);
				intent.putExtra("faceName", faceName);
				intent.putExtra("paperName", paperName);
				EditDiaryActivity.this.startActivityForResult(intent, INT_DIARY_WEATHER);
			}
		});

		diaryPhotoImage = (ImageView) findViewById(R.id.diary_photo_image);
		diaryPhotoNum = (TextView) findViewById(R.id.diary_photo_num_text);
		// The badge shows the number of comma-separated paths, for example "a.jpg,b.jpg" gives 2.
		if (diary.imagePath != null && diary.imagePath.length() > 0) {
			photoName = diary.imagePath;
			oldImagePath = diary.imagePath;
			String[] imagePathTmp = diary.imagePath.split(",");
			diaryPhotoNum.setVisibility(View.VISIBLE);
			diaryPhotoNum.setText(imagePathTmp.length + "");

			Bitmap bitmap = Bimp.getBitmap(imagePathTmp[0]);
			diaryPhotoImage.setImageBitmap(bitmap);
		} else {
			diaryPhotoNum.setVisibility(View.GONE);
		}
		ImageButton photoButton = (ImageButton) findViewById(R.id.diary_photo_button);
		photoButton.setBackgroundResource(R.drawable.diary_photo_bg);
		photoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(EditDiaryActivity.this, MomentPhotoActivity.class);
				intent.putExtra("photoName", photoName);
				EditDiaryActivity.this.startActivityForResult(intent, INT_DIARY_PHOTO);
			}
		});

		diarySoundButton = (ImageButton) findViewById(R.id.diary_sound_button);
		// A green button marks an existing recording; the plain one means none.
		if (diary.soundPath != null && diary.soundPath.length() > 0) {
			soundPath = diary.soundPath;
			// For example a stored 12" becomes 12.
			soundTime = diary.soundCount.replace("\"", "");
			oldSoundPath = diary.soundPath;
			diarySoundButton.setBackgroundResource(R.drawable.diary_sound_green_button);
		} else {
			diarySoundButton.setBackgroundResource(R.drawable.diary_sound_button);
		}
		diarySoundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker receives the current recording and its length so it can play or
				// replace it.
				Intent intent = new Intent(EditDiaryActivity.this, MomentSoundActivity.class);
				intent.putExtra("soundPath", soundPath);
				intent.putExtra("soundTime", soundTime);
				intent.putExtra("soundLength", 180);
				EditDiaryActivity.this.startActivityForResult(intent, INT_DIARY_SOUND);
			}
		});
		
		// Both panels start hidden; each panel button hides the other panel before toggling its
		// own, so at most one is shown.
		final View layout = findViewById(R.id.change_letterpaper_layout);
		layout.setVisibility(View.GONE);
		
		final View fontColorlayout = findViewById(R.id.change_font_layout);
		fontColorlayout.setVisibility(View.GONE);
		
		Button letterpaperButton = (Button) findViewById(R.id.change_letterpaper_button);
		letterpaperButton.setBackgroundResource(R.drawable.diary_letterpaper_button);
		letterpaperButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fontColorlayout.setVisibility(View.GONE);
				// The flag mirrors whether this panel is open, so each press flips between showing
				// and hiding it.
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
			public void onClick(View v) {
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

		if (diary.tagName != null && diary.tagName.length() > 0) {
			tagName = diary.tagName;
		}
		vipFontImage = (ImageView) findViewById(R.id.font_vip_image);
		vipFontImage.setVisibility(View.GONE);
		Button tagButton = (Button) findViewById(R.id.change_tag_button);
		tagButton.setBackgroundResource(R.drawable.diary_tag_button);
		tagButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(EditDiaryActivity.this, MomentTagActivity.class);
				intent.putExtra("tagName", tagName);
				EditDiaryActivity.this.startActivityForResult(intent, INT_DIARY_TAG);
			}
		});

		// Sharing starts off every time the editor opens, whatever was chosen when the entry was
		// first written.
		diaryShareButton = (Button) findViewById(R.id.diary_share_button);
		diaryShareButton.setBackgroundResource(R.drawable.diary_share_no);
		diaryShareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String email = PreferencesUtils.getString(EditDiaryActivity.this, "email", "");
				// Without a stored email only a notice is shown and the flag is left unchanged.
				if (email == null || email.length() <= 0) {
					new AlertDialog.Builder(EditDiaryActivity.this).setTitle("分享提示").setMessage("您尚未注册或登录晨露账号，无法分享到日记墙").setPositiveButton("确定", null).show();
				} else {
					if (shareFlag) {
						shareFlag = false;
						diaryShareButton.setBackgroundResource(R.drawable.diary_share_no);
					} else {
						shareFlag = true;
						diaryShareButton.setBackgroundResource(R.drawable.diary_share_yes);
					}
				}
			}
		});

		diaryContextText = (EditText) findViewById(R.id.diary_context_text);
		diaryContextText.setText(diary.context);
		// Color.parseColor throws IllegalArgumentException if the stored colour string is not in a
		// form it accepts.
		diaryContextText.setTextColor(Color.parseColor(diaryFontColor));
		diaryContextText.setTextSize(diaryFontSize);

		letterpaperListview = (GridView) findViewById(R.id.letter_paper_list);
		// The grid starts on the free list with no thumbnail marked as selected.
		lpListAdapter = new LetterPaperListViewAdapter(freeList, EditDiaryActivity.this, "");
		letterpaperListview.setAdapter(lpListAdapter);

		// The grid is one row with one column per paper, 53dp each; at density 2.0 the 10 free
		// papers give 53 × 10 × 2 = 1060 pixels.
		int size = freeList.length;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int allWidth = (int) (53 * size * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		letterpaperListview.setLayoutParams(params);
		letterpaperListview.setNumColumns(size);
		// The position refers to whichever list the adapter currently shows; changeLetterPaper
		// picks the array through lpVipFlag.
		letterpaperListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				changeLetterPaper(position);
			}
		});
		
		// Switching lists recomputes the row width for the new length, for example 20 VIP papers
		// at density 2.0 give 2120 pixels, and swaps the adapter's array in place.
		Button freeButton = (Button)findViewById(R.id.free_letterpaper_button);
		freeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lpVipFlag = false;
				int size = freeList.length;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				int allWidth = (int) (53 * size * density);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				letterpaperListview.setLayoutParams(params);
				letterpaperListview.setNumColumns(size);
				
				lpListAdapter.letterpaperList = freeList;
				lpListAdapter.notifyDataSetChanged();
			}
		});
		
		Button vipButton = (Button)findViewById(R.id.vip_letterpaper_button);
		vipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lpVipFlag = true;
				int size = vipList.length;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				int allWidth = (int) (53 * size * density);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				letterpaperListview.setLayoutParams(params);
				letterpaperListview.setNumColumns(size);
				
				lpListAdapter.letterpaperList = vipList;
				lpListAdapter.notifyDataSetChanged();
			}
		});
		
		// Grid position equals the array index, so a tap maps straight to a colour string.
		final String[] fontColorList = new String[24];
		fontColorList[0] = "#000000";
		fontColorList[1] = "#464646";
		fontColorList[2] = "#8c8c8c";
		fontColorList[3] = "#c8c8c8";
		fontColorList[4] = "#ffffff";
		fontColorList[5] = "#ff0000";
		fontColorList[6] = "#ff7800";
		fontColorList[7] = "#ffea00";
		fontColorList[8] = "#aeff00";
		fontColorList[9] = "#00ff00";
		fontColorList[10] = "#00c6ff";
		fontColorList[11] = "#0078ff";
		fontColorList[12] = "#55c19a";
		fontColorList[13] = "#9771d6";
		fontColorList[14] = "#f2587a";
		fontColorList[15] = "#ffdb76";
		fontColorList[16] = "#f1389f";
		fontColorList[17] = "#de00ff";
		fontColorList[18] = "#898397";
		fontColorList[19] = "#666685";
		fontColorList[20] = "#55c19a";
		fontColorList[21] = "#c8d55d";
		fontColorList[22] = "#bf9772";
		fontColorList[23] = "#bf7272";
		fontColorListview = (GridView) findViewById(R.id.font_color_list);
		fontColorListAdapter = new FontColorListViewAdapter(fontColorList, EditDiaryActivity.this, "");
		fontColorListview.setAdapter(fontColorListAdapter);

		int fontColorsize = fontColorList.length;
		DisplayMetrics fontColorDm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(fontColorDm);
		float fontColorDensity = fontColorDm.density;
		// Same one-row layout at 45dp per swatch: 24 swatches at density 2.0 give 45 × 24 × 2 =
		// 2160 pixels.
		int fontColorallWidth = (int) (45 * fontColorsize * fontColorDensity);
		LinearLayout.LayoutParams fontColorparams = new LinearLayout.LayoutParams(fontColorallWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		fontColorListview.setLayoutParams(fontColorparams);
		fontColorListview.setNumColumns(fontColorsize);
		fontColorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen colour is stored for saving, marked in the adapter and applied to the
				// editor at once.
				diaryFontColor = fontColorList[position];
				fontColorListAdapter.fontColorName = diaryFontColor;
				fontColorListAdapter.notifyDataSetChanged();

				diaryContextText.setTextColor(Color.parseColor(diaryFontColor));
			}
		});

		fontSampleText = (TextView) findViewById(R.id.font_sample_text);
		final Button leftFontButton = (Button) findViewById(R.id.font_left_button);
		final Button rightFontButton = (Button) findViewById(R.id.font_right_button);
		// The arrow at an end of the 0 to 6 range is dimmed to show it cannot go further.
		if (fontStyle == 0) {
			leftFontButton.setAlpha(0.5f);
		} else if (fontStyle == 6) {
			rightFontButton.setAlpha(0.5f);
		}
		// Applies the loaded style to the editor and sample before any arrow is pressed.
		changeFont();
		leftFontButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At 0 the press only dims the button; otherwise the index drops by one and the
				// right arrow is re-enabled.
				if (fontStyle <= 0) {
					leftFontButton.setAlpha(0.5f);
				} else {
					fontStyle = fontStyle - 1;
					if (fontStyle == 0) {
						leftFontButton.setAlpha(0.5f);
					} else {
						leftFontButton.setAlpha(1f);
					}
					rightFontButton.setAlpha(1f);

					changeFont();
				}
			}
		});

		rightFontButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At 6 the press only dims the button; otherwise the index rises by one and the
				// left arrow is re-enabled.
				if (fontStyle >= 6) {
					rightFontButton.setAlpha(0.5f);
				} else {
					fontStyle = fontStyle + 1;
					if (fontStyle == 6) {
						rightFontButton.setAlpha(0.5f);
					} else {
						rightFontButton.setAlpha(1f);
					}
					leftFontButton.setAlpha(1f);

					changeFont();
				}
				changeFont();
			}
		});

		SeekBar diarySeekBar = (SeekBar) findViewById(R.id.diary_seekBar);
		diarySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Size is 15 plus the progress, so progress 0 gives 15 and 10 gives 25. The bar is not
			// positioned from the loaded size, so its first move replaces that size.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				diaryFontSize = 15 + progress;
				diaryContextText.setTextSize(diaryFontSize);
			}
		});
	}
	
	/**
	 * Applies the paper at a grid position. With the VIP list showing and no VIP status it only
	 * shows a toast and changes nothing; otherwise it sets the full-size background, marks the
	 * thumbnail in the adapter and stores the thumbnail name for submitDiary.
	 */
	private void changeLetterPaper(int position) {
		String pName = "";
		if (lpVipFlag) {
			if (!vipInfo) {
				Toast.makeText(EditDiaryActivity.this, "此信纸为vip专属信纸", Toast.LENGTH_SHORT).show();
				return;
			}
			pName = vipList[position];
		} else {
			pName = freeList[position];
		}

		// Dropping the prefix gives the full-size drawable, for example "small_letter_paper12"
		// gives "letter_paper12".
		int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", pName.replace("small_", ""));
		letterpaperImage.setBackgroundResource(iid);

		lpListAdapter.letterpaperName = pName;
		lpListAdapter.notifyDataSetChanged();

		letterpaperName = pName;
	}
	
	/**
	 * Loads a typeface for the browsed index. 0 uses the system default, 1 and 2 load free asset
	 * fonts, and anything above 2 is a VIP font, marked by the VIP badge.
	 */
	private void changeFont() {
		if (fontStyle == 0) {
			vipFontImage.setVisibility(View.GONE);
			diaryContextText.setTypeface(Typeface.DEFAULT);
			fontSampleText.setTypeface(Typeface.DEFAULT);
			diaryFontStyle = fontStyle;
		} else if (fontStyle > 2) {
			vipFontImage.setVisibility(View.VISIBLE);
			if (vipInfo) {
				// The asset path is built from the index, for example 4 gives "fonts/cf4.ttf".
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/cf" + fontStyle + ".ttf");
				diaryContextText.setTypeface(tf);
				fontSampleText.setTypeface(tf);
				diaryFontStyle = fontStyle;
			} else {
				// Without VIP status only the sample previews the font; the editor and
				// diaryFontStyle keep the last allowed style, which is what gets saved.
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/cf" + fontStyle + ".ttf");
				fontSampleText.setTypeface(tf);
			}
		} else {
			vipFontImage.setVisibility(View.GONE);
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/cf" + fontStyle + ".ttf");
			diaryContextText.setTypeface(tf);
			fontSampleText.setTypeface(tf);
			diaryFontStyle = fontStyle;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch acts only on RESULT_OK, so a cancelled picker leaves the current values
		// untouched.
		if (requestCode == INT_DIARY_WEATHER) {
			if (resultCode == Activity.RESULT_OK) {
				faceName = data.getStringExtra("faceName");
				weatherName = data.getStringExtra("weatherName");
				paperName = data.getStringExtra("paperName");

				// The picker returns names already in drawable form, so only the .png suffix is
				// stripped here.
				int weatherId = ImageNameUtil.getDrawableId("com.melviro.maydiary", weatherName.replace(".png", ""));
				diaryWeatherImage.setImageResource(weatherId);

				int faceId = ImageNameUtil.getDrawableId("com.melviro.maydiary", faceName.replace(".png", ""));
				diaryFaceImage.setImageResource(faceId);

				// An empty sticker name clears the image by setting resource 0.
				if (paperName != null && paperName.length() > 0) {
					int paperId = ImageNameUtil.getDrawableId("com.melviro.maydiary", paperName.replace(".png", ""));
					diaryPaperImage.setImageResource(paperId);
				} else {
					diaryPaperImage.setImageResource(0);
				}
			}
		} else if (requestCode == INT_DIARY_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				photoName = data.getStringExtra("photoName");

				// An empty list hides the badge and clears the thumbnail.
				if (photoName != null && photoName.length() > 0) {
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
			if (resultCode == Activity.RESULT_OK) {
				soundPath = data.getStringExtra("soundPath");
				soundTime = data.getStringExtra("soundTime");
				// The button colour follows whether a recording path came back.
				if (soundPath != null && soundPath.length() > 0) {
					diarySoundButton.setBackgroundResource(R.drawable.diary_sound_green_button);
				} else {
					diarySoundButton.setBackgroundResource(R.drawable.diary_sound_button);
				}
			}
		} else if (requestCode == INT_DIARY_TAG) {
			if (resultCode == Activity.RESULT_OK) {
				tagName = data.getStringExtra("tagName");
			}
		}
	}

	/**
	 * Saves the edits only when at least one of text, photo or recording is present; otherwise a
	 * dialog asks for one and nothing is written.
	 */
	private void submitDiary() {
		if (diaryContextText.length() <= 0 && photoName.length() <= 0 && soundPath.length() <= 0) {
			new AlertDialog.Builder(EditDiaryActivity.this).setTitle("保存提示").setMessage("文字，照片，语音必须选择一项").setPositiveButton("确定", null).show();
		} else {
			// A new Diary object carrying every field is passed to updateDiaryById, so the row is
			// overwritten with these values and synStatus is reset to "0".
			Diary diary = new Diary();
			diary.synStatus = "0";
			diary.context = diaryContextText.getText().toString();
			diary.imagePath = photoName;
			// Without a recording length, soundCount and soundPath are left unset on the object. A
			// missing quote is appended, so 12 is saved as 12".
			if (soundTime != null && soundTime.length() > 0) {
				if (!soundTime.contains("\"")) {
					diary.soundCount = soundTime + "\"";
				} else {
					diary.soundCount = soundTime;
				}
				diary.soundPath = soundPath;
			}
			// These undo the load-time conversions: write_ back to new, and underscores back to
			// hyphens.
			diary.weather = weatherName.replace("write_", "new");
			diary.diaryFace = faceName.replace("_", "-");
			diary.sticker = paperName.replace("_", "-");
			diary.tagName = tagName;
			// For example "small_letter_paper3" becomes "letter-paper3.jpg", the stored form read
			// in onCreate.
			diary.letterPaper = letterpaperName.replace("small_", "").replace("_", "-") + ".jpg";
			// Uses diaryFontStyle, not the browsed fontStyle, so a VIP font previewed without VIP
			// status is not saved.
			diary.fontStyle = SystemHelper.getFontStyleIn(diaryFontStyle);
			diary.fontColor = diaryFontColor;
			diary.fontSize = diaryFontSize + "";
			diary.createYmd = DateFormatHelper.getYYYYMMDD(currentDate);
			diary.createYm = DateFormatHelper.getYYYYMM(currentDate);
			diary.createMd = DateFormatHelper.getMMDD(currentDate);
			diary.sortTime = DateFormatHelper.getSortTime(currentDate);
			// Both createTime and updateTime are taken from the edited date, as are the day, month
			// and sort keys.
			diary.createTime = DateFormatHelper.getYMDHMS(currentDate);
			diary.updateTime = DateFormatHelper.getYMDHMS(currentDate);
			dbManager.updateDiaryById(diaryId, diary);

			// A resource row with diaryId "0" is added only when the recording path differs from
			// the one loaded.
			if (soundPath != null && soundPath.length() > 0 && !oldSoundPath.equals(soundPath)) {
				Resource resource = new Resource();
				resource.diaryId = "0";
				resource.resourcePath = soundPath;
				resource.resourceRootPath = "/audio/";
				resource.resourceUpDownFlag = "0";
				resource.resourceSyncFlag = "0";
				resource.errorCount = "0";
				resource.deleteFlag = "0";
				dbManager.addResource(resource);
			}
			// When the photo list differs in any way, a row is added for every path in the new
			// list, including paths already present before.
			if (photoName != null && photoName.length() > 0 && !oldImagePath.equals(photoName)) {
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
			// The connection is closed before sharing and finishing; onDestroy calls closeDB again
			// through the same manager.
			dbManager.closeDB();
			if (shareFlag) {
				WriteDiaryActivity.shareDiaryToWall(this, diary);
			}
			// RESULT_OK tells the caller the row changed.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Leaves without saving; no result is set, so the caller receives the default RESULT_CANCELED.
	 */
	private void goback() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home item also leaves without saving.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; the onResume and onPause calls are paired.
		MobclickAgent.onResume(EditDiaryActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(EditDiaryActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where the activity is destroyed before onCreate created
		// the manager.
		if (dbManager != null) {
			dbManager.closeDB();
		}
	}
}
