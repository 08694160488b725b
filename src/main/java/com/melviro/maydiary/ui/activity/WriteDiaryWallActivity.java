/*
 * Implements a screen for composing a diary-wall post. The user writes text and picks a date,
 * weather and mood, photos, a voice clip, a tag, a letter paper and a font color, style and size.
 * onCreate wires every control, and the child picker screens report back through onActivityResult,
 * which copies their choices into the activity's string fields. submitDiary builds a Diary from
 * those fields and may store it, with Resource rows for its photos and sound, in the local
 * database. It then passes the Diary to shareDiaryToWall, which posts it to the server and closes
 * the screen only when the server returns a result of "0". VIP status is read once at creation and
 * gates the second letter-paper set and every font style above 2.
 */
package com.melviro.maydiary.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.FontColorListViewAdapter;
import com.melviro.maydiary.adapter.LetterPaperListViewAdapter;
import com.melviro.maydiary.common.Bimp;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.MomentTimeDialog;
import com.melviro.maydiary.common.MomentTimeListener;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.constent.ConstentCommon;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.db.entity.Resource;
import com.melviro.maydiary.utils.JsonUtil;
import com.melviro.maydiary.view.entity.QueryCommonResultEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class WriteDiaryWallActivity extends BaseActivity {

    /**
     * Header date labels; onCreate fills them, and the calendar dialog callback refreshes them
     * whenever currentDate changes.
     */
    private TextView diaryMonthText;
    private TextView diaryDayText;
    private TextView diaryWeekAndTimeText;

    /**
     * Previews for the weather, mood and sticker choices returned by DiaryWeatherActivity; the
     * sticker preview is cleared with resource 0 when no sticker comes back.
     */
    private ImageView diaryWeatherImage;
    private ImageView diaryFaceImage;
    private ImageView diaryPaperImage;
    private ImageView diaryPhotoImage;
    /**
     * Shows how many photos are attached; it stays GONE until onActivityResult receives a
     * non-empty photo list.
     */
    private TextView diaryPhotoNum;
    /**
     * Its background changes to the green variant while a sound path is set, which is the only
     * visible sign that a recording is attached.
     */
    private ImageButton diarySoundButton;

    /**
     * The large background behind the text; the thumbnail names in the paper lists map to it by
     * dropping the "small_" prefix.
     */
    private ImageView letterpaperImage;

    private EditText diaryContextText;
    private GridView fontColorListview;

    /**
     * One GridView shows either freeList or vipList; the free and VIP buttons swap the adapter's
     * array in place, and lpVipFlag records which one is showing.
     */
    private GridView letterpaperListview;
    private LetterPaperListViewAdapter lpListAdapter;
    private FontColorListViewAdapter fontColorListAdapter;

    private Button diaryShareButton;

    /**
     * The moment the diary is dated. It starts from the "inputDate" extra or the current time, can
     * be changed through the calendar dialog, and supplies every date field written in
     * submitDiary.
     */
    private Date currentDate;

    private TextView fontSampleText;
    private ImageView vipFontImage;
    /**
     * Thumbnail resource names. The free set holds entries 1 to 10 and the VIP set entries 11 to
     * 30, so a grid position indexes whichever array lpVipFlag says is showing.
     */
    private String[] freeList;
    private String[] vipList;

    /**
     * Values returned by the picker screens, kept as raw strings until submitDiary reshapes them
     * for storage and upload. photoName is a comma-separated list of image names, and soundTime is
     * a number of seconds that must parse as an int.
     */
    private String photoName = "";
    private String soundPath = "";
    private String soundTime = "";
    /**
     * Defaults that match the images set in onCreate, so a diary saved without visiting the
     * weather picker still carries a weather and a mood.
     */
    private String faceName = "diary_mood1.png";
    private String weatherName = "write_weather1.png";
    private String paperName = "";
    private String tagName = "";
    private String letterpaperName = "";
    /**
     * Text settings for the diary body. The color is a #RRGGBB string from fontColorList, and the
     * size is in sp, 15 plus the seek bar progress.
     */
    private String diaryFontColor = "#000000";
    private int diaryFontSize = 15;

    /**
     * fontStyle is the index shown in the font chooser, 0 to 6. diaryFontStyle is the last index
     * actually applied to the editor, and it is what gets saved; for non-VIP users the two differ
     * once the chooser moves past 2.
     */
    private int fontStyle = 0;
    private int diaryFontStyle = 0;
    /**
     * When true, submitDiary also writes the diary to the local database before posting. The share
     * button toggles it, and it stays true if that button is hidden.
     */
    private boolean localSaveFlag = true;
    /**
     * Open-state flags for the letter-paper and font panels, flipped on each press of their
     * buttons.
     */
    private boolean changeLetterFlag = false;
    private boolean changeFontFlag = false;
    /**
     * True while the grid shows vipList, so changeLetterPaper picks from the right array and
     * applies the VIP check.
     */
    private boolean lpVipFlag = false;
    /**
     * True only when SystemHelper.getVipInfo returns "Y".
     */
    private boolean vipInfo;

    /**
     * Request codes for the four picker screens; onActivityResult branches on them to decide which
     * fields to overwrite.
     */
    public static final int INT_DIARY_WEATHER = 100;
    public static final int INT_DIARY_PHOTO = 101;
    public static final int INT_DIARY_SOUND = 102;
    public static final int INT_DIARY_TAG = 103;

    /**
     * Builds the whole screen: header buttons, a random starting letter paper, the date, the
     * picker buttons, the panel toggles, the paper and color grids, the font arrows and the size
     * seek bar. Each listener only updates fields and views; nothing is saved until the header
     * confirm button calls submitDiary.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.write_diary);
        TextView titleText = (TextView) findViewById(R.id.header_title_text);
        titleText.setText(R.string.write_dw_title);
        ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
        headerImage.setBackgroundResource(R.drawable.dw_header_write);
        Button backButton = (Button) findViewById(R.id.header_goback_button);
        backButton.setBackgroundResource(R.drawable.go_back_button);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        Button rightButton = (Button) findViewById(R.id.header_confirm_button);
        rightButton.setBackgroundResource(R.drawable.dw_save);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDiary();
            }
        });

        this.freeList = new String[] { "small_letter_paper1", "small_letter_paper2",
                "small_letter_paper3", "small_letter_paper4", "small_letter_paper5",
                "small_letter_paper6", "small_letter_paper7", "small_letter_paper8",
                "small_letter_paper9", "small_letter_paper10" };
        this.vipList = new String[] { "small_letter_paper11", "small_letter_paper12",
                "small_letter_paper13", "small_letter_paper14", "small_letter_paper15",
                "small_letter_paper16", "small_letter_paper17", "small_letter_paper18",
                "small_letter_paper19", "small_letter_paper20", "small_letter_paper21",
                "small_letter_paper22", "small_letter_paper23", "small_letter_paper24",
                "small_letter_paper25", "small_letter_paper26", "small_letter_paper27",
                "small_letter_paper28", "small_letter_paper29", "small_letter_paper30" };
        // Any value other than "Y", null included, counts as non-VIP.
        String vip = SystemHelper.getVipInfo(this);
        if ("Y".equals(vip)) {
            vipInfo = true;
        } else {
            vipInfo = false;
        }
        letterpaperImage = (ImageView) findViewById(R.id.letterpaper_image);
        // Picks a starting paper number by truncating a random double. Non-VIP users get 1 to 10,
        // because random() is below 1; for example, 0.37 * 10 + 1 = 4.7 truncates to 4. VIP users
        // get 1 to 50.
        double dtmp = 0;
        if (vipInfo) {
            dtmp = Math.random() * 50 + 1;
        } else {
            dtmp = Math.random() * 10 + 1;
        }
        int tmp = (int) dtmp;
        int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", "letter_paper" + tmp);
        letterpaperImage.setBackgroundResource(iid);
        // Saved in thumbnail form so that submitDiary's "small_" removal gives the same name as
        // the large image set on the line above.
        letterpaperName = "small_letter_paper" + tmp;

        // An empty or missing extra falls back to now.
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

        // Theme ids 1 to 6 choose a matching calendar icon; any other id keeps the layout's
        // default background.
        int themeId = SystemHelper.getThemeId();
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
        calendarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentTimeListener myListener = new MomentTimeListener() {
                    @Override
                    public void refreshActivity(String monthAndDay, Dialog dialog) {
                        if (monthAndDay.length() > 0) {
                            String second = DateFormatHelper.getSecond();
                            currentDate = DateFormatHelper.StrToDate(monthAndDay + ":" + second);
                            String month = DateFormatHelper.getMMNoZero(currentDate);
                            String day = DateFormatHelper.getddNoZero(currentDate);
                            String weekAndTime = DateFormatHelper.getWeekAndTime(currentDate);
                            diaryMonthText.setText(month + "月");
                            diaryDayText.setText(day);
                            diaryWeekAndTimeText.setText(weekAndTime);
                        }
                        dialog.dismiss();
                    }
                };
                // The dialog opens at the current diary date, to the minute.
                String ymdhm = DateFormatHelper.getYMDHM(currentDate);
                MomentTimeDialog.Builder builder = new MomentTimeDialog.Builder(WriteDiaryWallActivity.this,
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
        weatherButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current choices so the picker can show them as selected; the returned
                // values arrive in onActivityResult under INT_DIARY_WEATHER.
                Intent intent = new Intent(WriteDiaryWallActivity.this, DiaryWeatherActivity.class);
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
        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WriteDiaryWallActivity.this, MomentPhotoActivity.class);
                intent.putExtra("photoName", photoName);
                startActivityForResult(intent, INT_DIARY_PHOTO);
            }
        });
        diarySoundButton = (ImageButton) findViewById(R.id.diary_sound_button);
        diarySoundButton.setBackgroundResource(R.drawable.diary_sound_button);
        diarySoundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WriteDiaryWallActivity.this, MomentSoundActivity.class);
                intent.putExtra("soundPath", soundPath);
                intent.putExtra("soundTime", soundTime);
                // 180 is sent as the allowed recording length; that the unit is seconds is
                // suggested by soundTime, which submitDiary treats as seconds.
                intent.putExtra("soundLength", 180);
                startActivityForResult(intent, INT_DIARY_SOUND);
            }
        });

        // Both panels start hidden. Opening either one hides the other, so at most one shows at a
        // time after a button press.
        final View layout = findViewById(R.id.change_letterpaper_layout);
        layout.setVisibility(View.GONE);
        final View fontColorlayout = findViewById(R.id.change_font_layout);
        fontColorlayout.setVisibility(View.GONE);
        Button letterpaperButton = (Button) findViewById(R.id.change_letterpaper_button);
        letterpaperButton.setBackgroundResource(R.drawable.diary_letterpaper_button);
        letterpaperButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
        fontButton.setOnClickListener(new OnClickListener() {
            @Override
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
        vipFontImage = (ImageView) findViewById(R.id.font_vip_image);
        vipFontImage.setVisibility(View.GONE);

        Button tagButton = (Button) findViewById(R.id.change_tag_button);
        tagButton.setBackgroundResource(R.drawable.diary_tag_button);
        tagButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WriteDiaryWallActivity.this, MomentTagActivity.class);
                intent.putExtra("tagName", tagName);
                startActivityForResult(intent, INT_DIARY_TAG);
            }
        });

        // Toggles localSaveFlag and swaps the icon so it shows whether a local copy will be kept.
        diaryShareButton = (Button) findViewById(R.id.diary_share_button);
        diaryShareButton.setBackgroundResource(R.drawable.local_save_yes);
        diaryShareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (localSaveFlag) {
                    localSaveFlag = false;
                    diaryShareButton.setBackgroundResource(R.drawable.local_save_no);
                } else {
                    localSaveFlag = true;
                    diaryShareButton.setBackgroundResource(R.drawable.local_save_yes);
                }
            }
        });

        // When SystemHelper.getDWFlag(this, 1) is false the button is hidden, and localSaveFlag
        // keeps its default of true.
        if (!SystemHelper.getDWFlag(this, 1)) {
            diaryShareButton.setVisibility(View.GONE);
        }

        diaryContextText = (EditText) findViewById(R.id.diary_context_text);

        // The grid lays all items out in a single row. Its width is 53 dp per item converted to
        // pixels, for example 53 * 10 * 2.0 density = 1060 px, and the column count equals the
        // item count.
        this.letterpaperListview = (GridView) findViewById(R.id.letter_paper_list);
        this.lpListAdapter = new LetterPaperListViewAdapter(freeList, this, "");
        this.letterpaperListview.setAdapter(this.lpListAdapter);
        int size = freeList.length;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int allWidth = (int) (53 * size * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.letterpaperListview.setLayoutParams(params);
        this.letterpaperListview.setNumColumns(size);
        this.letterpaperListview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeLetterPaper(position);
            }
        });
        // Switches the grid back to the free set and recomputes width and columns for its length.
        // The selection stored in letterpaperName is kept.
        Button freeButton = (Button) findViewById(R.id.free_letterpaper_button);
        freeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lpVipFlag = false;
                int size = freeList.length;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                int allWidth = (int) (53 * size * density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                letterpaperListview.setLayoutParams(params);
                letterpaperListview.setNumColumns(size);
                lpListAdapter.letterpaperList = freeList;
                lpListAdapter.notifyDataSetChanged();
            }
        });
        // Shows the VIP set to everyone, for browsing. Choosing an item is still refused for
        // non-VIP users in changeLetterPaper.
        Button vipButton = (Button) findViewById(R.id.vip_letterpaper_button);
        vipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lpVipFlag = true;
                int size = vipList.length;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                int allWidth = (int) (53 * size * density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                letterpaperListview.setLayoutParams(params);
                letterpaperListview.setNumColumns(size);
                lpListAdapter.letterpaperList = vipList;
                lpListAdapter.notifyDataSetChanged();
            }
        });

        // Choosing a color stores its hex string, marks it in the adapter and recolors the editor
        // at once. The grid is one row wide, 45 dp per swatch, so the 24 colors at density 1.5
        // give 1620 px.
        final String[] fontColorList = new String[] { "#000000", "#464646", "#8c8c8c", "#c8c8c8",
                "#ffffff", "#ff0000", "#ff7800", "#ffea00", "#aeff00", "#00ff00", "#00c6ff",
                "#0078ff", "#55c19a", "#9771d6", "#f2587a", "#ffdb76", "#f1389f", "#de00ff",
                "#898397", "#666685", "#55c19a", "#c8d55d", "#bf9772", "#bf7272" };
        this.fontColorListview = (GridView) findViewById(R.id.font_color_list);
        this.fontColorListAdapter = new FontColorListViewAdapter(fontColorList, this, "");
        this.fontColorListview.setAdapter(this.fontColorListAdapter);
        int fontColorsize = fontColorList.length;
        DisplayMetrics fontColorDm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(fontColorDm);
        float fontColorDensity = fontColorDm.density;
        int fontColorallWidth = (int) (45 * fontColorsize * fontColorDensity);
        LinearLayout.LayoutParams fontColorparams = new LinearLayout.LayoutParams(fontColorallWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.fontColorListview.setLayoutParams(fontColorparams);
        this.fontColorListview.setNumColumns(fontColorsize);
        this.fontColorListview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                diaryFontColor = fontColorList[position];
                fontColorListAdapter.fontColorName = diaryFontColor;
                WriteDiaryWallActivity.this.fontColorListAdapter.notifyDataSetChanged();
                diaryContextText.setTextColor(Color.parseColor(diaryFontColor));
            }
        });

        this.fontSampleText = (TextView) findViewById(R.id.font_sample_text);

        // The arrows step fontStyle between 0 and 6 and dim the arrow that has reached its end to
        // 0.5 alpha. At 0 only the right arrow is fully visible, and at 6 only the left one.
        final Button leftFontButton = (Button) findViewById(R.id.font_left_button);
        final Button rightFontButton = (Button) findViewById(R.id.font_right_button);
        leftFontButton.setAlpha(0.5f);
        leftFontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
        rightFontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // changeFont also runs here outside the branch, so the right arrow reapplies the
                // current style even when fontStyle is already 6.
                changeFont();
            }
        });

        SeekBar diarySeekBar = (SeekBar) findViewById(R.id.diary_seekBar);
        diarySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                diaryFontSize = progress + 15;
                diaryContextText.setTextSize(diaryFontSize);
            }
        });
    }

    /**
     * Applies a tapped paper thumbnail. The array is chosen by lpVipFlag, so position indexes
     * whichever list the grid shows. A non-VIP tap on the VIP set shows a toast and returns before
     * any field or view changes. Otherwise the large image is shown, the adapter highlights the
     * choice, and letterpaperName is stored for saving. For example, "small_letter_paper12" loads
     * the drawable "letter_paper12".
     */
    private void changeLetterPaper(int position) {
        String pName = "";
        if (lpVipFlag) {
            if (vipInfo) {
                pName = vipList[position];
            } else {
                Toast.makeText(this, "此信纸为vip专属信纸", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            pName = freeList[position];
        }
        int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", pName.replace("small_", ""));
        this.letterpaperImage.setBackgroundResource(iid);
        this.lpListAdapter.letterpaperName = pName;
        this.lpListAdapter.notifyDataSetChanged();
        this.letterpaperName = pName;
    }

    /**
     * Loads the typeface for fontStyle: 0 is the system default, and 1 to 6 come from assets as
     * "fonts/cf" + n + ".ttf". Styles above 2 show the VIP badge. For non-VIP users those styles
     * change only the sample text, so the editor and diaryFontStyle keep the last allowed style;
     * for example, going from 2 to 3 previews cf3 but still saves 2.
     */
    private void changeFont() {
        if (fontStyle == 0) {
            vipFontImage.setVisibility(View.GONE);
            diaryContextText.setTypeface(Typeface.DEFAULT);
            this.fontSampleText.setTypeface(Typeface.DEFAULT);
            diaryFontStyle = fontStyle;
        } else if (fontStyle > 2) {
            vipFontImage.setVisibility(View.VISIBLE);
            if (vipInfo) {
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/cf" + fontStyle + ".ttf");
                diaryContextText.setTypeface(tf);
                this.fontSampleText.setTypeface(tf);
                diaryFontStyle = fontStyle;
            } else {
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/cf" + fontStyle + ".ttf");
                this.fontSampleText.setTypeface(tf);
            }
        } else {
            vipFontImage.setVisibility(View.GONE);
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/cf" + fontStyle + ".ttf");
            diaryContextText.setTypeface(tf);
            this.fontSampleText.setTypeface(tf);
            diaryFontStyle = fontStyle;
        }

    }

    /**
     * Copies a picker's results into the matching fields and refreshes the previews. Any result
     * other than RESULT_OK leaves the earlier choices untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INT_DIARY_WEATHER) {
            if (resultCode == Activity.RESULT_OK) {
                this.faceName = data.getStringExtra("faceName");
                this.weatherName = data.getStringExtra("weatherName");
                this.paperName = data.getStringExtra("paperName");
                // Drawable ids are looked up by file name without ".png"; for example,
                // "write_weather1.png" becomes "write_weather1".
                int drawable = ImageNameUtil.getDrawableId("com.melviro.maydiary",
                        this.weatherName.replace(".png", ""));
                diaryWeatherImage.setImageResource(drawable);
                drawable = ImageNameUtil.getDrawableId("com.melviro.maydiary",
                        this.faceName.replace(".png", ""));
                diaryFaceImage.setImageResource(drawable);
                if (paperName != null && paperName.length() > 0) {
                    drawable = ImageNameUtil.getDrawableId("com.melviro.maydiary",
                            this.paperName.replace(".png", ""));
                    diaryPaperImage.setImageResource(drawable);
                } else {
                    diaryPaperImage.setImageResource(0);
                }
            }
        } else if (requestCode == INT_DIARY_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                this.photoName = data.getStringExtra("photoName");
                // photoName is comma-separated. The counter shows the number of entries, and the
                // first entry's bitmap is the thumbnail; for example, "a.jpg,b.jpg" shows 2 and
                // a.jpg. An empty list hides the counter and clears the image.
                if (photoName != null && photoName.length() > 0) {
                    String[] photoTmp = photoName.split(",");
                    this.diaryPhotoNum.setVisibility(View.VISIBLE);
                    this.diaryPhotoNum.setText(photoTmp.length + "");
                    Bitmap bitmap = Bimp.getBitmap(photoTmp[0]);
                    diaryPhotoImage.setImageBitmap(bitmap);
                } else {
                    this.diaryPhotoNum.setVisibility(View.GONE);
                    diaryPhotoImage.setImageDrawable(null);
                }
            }
        } else if (requestCode == INT_DIARY_SOUND) {
            if (resultCode == Activity.RESULT_OK) {
                this.soundPath = data.getStringExtra("soundPath");
                this.soundTime = data.getStringExtra("soundTime");
                // A non-empty path marks the sound button green, and an empty one restores the
                // plain button.
                if (soundPath != null && soundPath.length() > 0) {
                    this.diarySoundButton.setBackgroundResource(R.drawable.diary_sound_green_button);
                } else {
                    this.diarySoundButton.setBackgroundResource(R.drawable.diary_sound_button);
                }
            }
        } else if (requestCode == INT_DIARY_TAG) {
            if (resultCode == Activity.RESULT_OK) {
                tagName = data.getStringExtra("tagName");
            }
        }
    }

    /**
     * Publishes the diary if the editor has any text; otherwise it only shows a toast. It shows a
     * progress dialog, builds a Diary from the current fields, and, if localSaveFlag is set,
     * stores it and its resources. It closes the database and hands the Diary to shareDiaryToWall,
     * whose callbacks dismiss the dialog.
     */
    private void submitDiary() {
        if (this.diaryContextText.length() > 0) {
            final ProgressDialog proDialog = ProgressDialog.show(WriteDiaryWallActivity.this, "",
                    "发表中，请稍后...");

            final DBManager dbManager = new DBManager(WriteDiaryWallActivity.this);
            Diary diary = new Diary();
            diary.userId = SystemHelper.getUserId(WriteDiaryWallActivity.this);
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
            // An estimate of the diary's size: 1, plus 8 per sound second, plus 100 per photo. For
            // example, soundTime "30" and two photos give 1 + 240 + 200 = 441. parseInt throws if
            // soundTime is not a plain integer.
            int byteLength = 1;
            if (soundTime != null && soundTime.length() > 0) {
                byteLength = byteLength + Integer.parseInt(soundTime) * 8;
            }
            if (photoName != null && photoName.length() > 0) {
                String[] tmp = photoName.split(",");
                byteLength = byteLength + 100 * tmp.length;
            }
            diary.byteLength = byteLength + "";
            diary.imagePath = photoName;
            diary.soundPath = soundPath;
            diary.soundCount = soundTime;
            // Reshapes names for storage and upload: "write_weather1.png" becomes
            // "newweather1.png", "diary_mood1.png" becomes "diary-mood1.png", underscores in the
            // sticker name become hyphens, and "small_letter_paper3" becomes "letter-paper3.jpg".
            diary.weather = weatherName.replace("write_", "new");
            diary.diaryFace = faceName.replace("_", "-");
            diary.sticker = paperName.replace("_", "-");
            diary.tagName = tagName;
            diary.letterPaper = letterpaperName.replace("small_", "").replace("_", "-") + ".jpg";
            // The saved style is diaryFontStyle, the last style applied to the editor, not the
            // index the chooser shows.
            diary.fontStyle = SystemHelper.getFontStyleIn(diaryFontStyle);
            diary.fontColor = diaryFontColor;
            diary.fontSize = diaryFontSize + "";
            // Every date field comes from currentDate, so a date picked in the calendar dialog
            // becomes the diary's creation and update time.
            diary.createYmd = DateFormatHelper.getYYYYMMDD(currentDate);
            diary.createYm = DateFormatHelper.getYYYYMM(currentDate);
            diary.createMd = DateFormatHelper.getMMDD(currentDate);
            diary.sortTime = DateFormatHelper.getSortTime(currentDate);
            diary.createTime = DateFormatHelper.getYMDHMS(currentDate);
            diary.updateTime = DateFormatHelper.getYMDHMS(currentDate);

            // Only in this branch is anything written locally. The sound gets one Resource under
            // "/audio/" and each comma-separated photo gets one under "/images/", all with diaryId
            // "0" and zeroed sync, error and delete flags.
            if (localSaveFlag) {
                dbManager.addDiary(diary);
                if (soundPath != null && soundPath.length() > 0) {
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

            }
            // The database is closed before the network call, so nothing after this point touches
            // dbManager.
            dbManager.closeDB();
            // 同步发表至服务器
            shareDiaryToWall(diary, proDialog);
        } else {
            Toast.makeText(this, "请输入文字", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the diary to "/u/diarywall/addDwDiary" using the common request parameters plus the
     * diary's text, mood, font, paper, sticker, weather and client creation time. City, image path
     * and sound fields are sent empty and lat/lon as "0". The progress dialog from submitDiary is
     * dismissed in every callback.
     */
    private void shareDiaryToWall(Diary diary, final ProgressDialog proDialog) {
        RequestParams reqparams = SystemHelper.getCommonParams(this);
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
        http.send(HttpRequest.HttpMethod.POST, ConstentCommon.serverAddress() + "/u/diarywall/addDwDiary",
                reqparams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A result of "0" counts as success: the common parameters are updated from the
                // response, RESULT_OK is set for the caller and the screen closes. Any other
                // result keeps the screen open and shows the server's message.
                QueryCommonResultEntity result = JsonUtil.json2Object(responseInfo.result,
                        QueryCommonResultEntity.class);
                if ("0".equals(result.getResult())) {
                    SystemHelper.setCommonParams(responseInfo);
                    proDialog.dismiss();
                    WriteDiaryWallActivity.this.setResult(Activity.RESULT_OK);
                    closeView();
                } else {
                    proDialog.dismiss();
                    Toast.makeText(WriteDiaryWallActivity.this, result.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                proDialog.dismiss();
                Toast.makeText(WriteDiaryWallActivity.this, "网络异常，发表日记失败", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Called from the header back button. If any text was typed, a confirmation dialog asks before
     * closing; its negative button has no listener, so it only dismisses the dialog. With an empty
     * editor the screen finishes at once.
     */
    private void goback() {
        if (this.diaryContextText.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("删除提醒");
            builder.setMessage("您确定不再发表这篇日记吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeView();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            finish();
        }
    }

    /**
     * Ends the screen without setting a result; only the success path in shareDiaryToWall sets
     * RESULT_OK before calling it.
     */
    private void closeView() {
        finish();
    }

    /**
     * Reports resume and pause to Umeng analytics so the screen's sessions are tracked; each call
     * follows the matching super call.
     */
    @Override
    public void onResume() {
        super.onResume();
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
