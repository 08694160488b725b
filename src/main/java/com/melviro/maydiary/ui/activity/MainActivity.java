/*
 * Home screen that picks one of six layouts from the theme id and wires two write buttons and
 * seven navigation buttons to other screens. Each button gets an integer tag (1001–1009) in
 * initPage, and two shared listeners route clicks by that tag. Results from the write screens
 * (101, 102) start an auto sync when allowed. Results from settings (107) either toggle the diary
 * wall button or rebuild the page for a new theme. A theme rebuild is remembered in reloadFlag and
 * returned when Back closes the screen.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class MainActivity extends BaseActivity {
	
	private Button writeMoment;
	
	private Button writeDiary;
	
	private ImageButton diaryWallButton;
	
	private ImageButton timelineButton;
	
	private ImageButton albumButton;
	
	private ImageButton calendarButton;
	
	private ImageButton diariesButton;
	
	private ImageButton searchButton;
	
	private ImageButton settingButton;
	
	//刷新标志
	private int reloadFlag = 0;
	
	/**
	 * setTag(int) stores a boxed Integer, so toString and parseInt give back the tag set in
	 * initPage. The cast assumes an ImageButton, which holds because this listener is attached
	 * only to those. Only settings is started for a result (107), because its outcome can change
	 * this page.
	 */
	private OnClickListener listener	=	new OnClickListener(){
		public void onClick(View v) {
			ImageButton sButton	=	(ImageButton)v;
			int tagId	=	Integer.parseInt(sButton.getTag().toString());
			
			if(tagId == 1003){
				Intent intent	=	new Intent(MainActivity.this, DiaryWallActivity.class);
				MainActivity.this.startActivity(intent);
			}else if(tagId == 1004){
				Intent intent	=	new Intent(MainActivity.this, TimelineActivity.class);
				MainActivity.this.startActivity(intent);
			}else if(tagId == 1005){
				Intent intent	=	new Intent(MainActivity.this, AlbumMainActivity.class);
				MainActivity.this.startActivity(intent);
			}else if(tagId == 1006){
				Intent intent	=	new Intent(MainActivity.this, CalendarActivity.class);
				MainActivity.this.startActivity(intent);
			}else if(tagId == 1007){
				Intent intent	=	new Intent();
				intent.putExtra("pageType", "Diaries");
				intent.setClass(MainActivity.this, DiariesActivity.class);
				MainActivity.this.startActivity(intent);
			}else if(tagId == 1008){
				Intent intent	=	new Intent(MainActivity.this, SearchActivity.class);
				MainActivity.this.startActivity(intent);
			}else if(tagId == 1009){//setting
				Intent intent	=	new Intent(MainActivity.this, SettingActivity.class);
				MainActivity.this.startActivityForResult(intent, 107);
			}
		}
	};
	
	/**
	 * Both write screens are started for a result so that a saved entry can trigger auto sync in
	 * onActivityResult.
	 */
	private OnClickListener writeListener	=	new OnClickListener(){
		public void onClick(View v) {
			Button sButton	=	(Button)v;
			int tagId	=	Integer.parseInt(sButton.getTag().toString());
			
			if(tagId == 1001){
				Intent intent	=	new Intent(MainActivity.this, WriteMomentActivity.class);
				MainActivity.this.startActivityForResult(intent, 101);
			}else if(tagId == 1002){
				Intent intent	=	new Intent(MainActivity.this, WriteDiaryActivity.class);
				MainActivity.this.startActivityForResult(intent, 102);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Set up with the application context before any layout that may display images.
		SystemHelper.initImageLoader(getApplicationContext());
		
		// Theme ids 1–6 select their own layout; any other value falls back to activity_main.
		int themeId = SystemHelper.getThemeId();
		if(themeId == 1){
			this.setContentView(R.layout.activity_main);
		}else if(themeId == 2){
			this.setContentView(R.layout.activity_main2);
		}else if(themeId == 3){
			this.setContentView(R.layout.activity_main3);
		}else if(themeId == 4){
			this.setContentView(R.layout.activity_main4);
		}else if(themeId == 5){
			this.setContentView(R.layout.activity_main5);
		}else if(themeId == 6){
			this.setContentView(R.layout.activity_main6);
		}else{
			this.setContentView(R.layout.activity_main);
		}
		
		// Has to follow setContentView, because findViewById searches the layout currently set.
		initPage(themeId);
	}
	
	private void initPage(int themeId){
		writeMoment		=	(Button)findViewById(R.id.write_moment_button);
		writeMoment.setTag(1001);
		writeMoment.setOnClickListener(writeListener);

		writeDiary		=	(Button)findViewById(R.id.write_diary_button);
		writeDiary.setTag(1002);
		writeDiary.setOnClickListener(writeListener);
		
		diaryWallButton	=	(ImageButton)findViewById(R.id.diary_wall_button);
		diaryWallButton.setTag(1003);
		diaryWallButton.setOnClickListener(listener);
		
		// The diary wall entry is hidden when flag 3 is off; a settings result can show it again
		// later.
		if(!SystemHelper.getDWFlag(this, 3)){
			diaryWallButton.setVisibility(View.GONE);
		}
		
		timelineButton	=	(ImageButton)findViewById(R.id.timeline_button);
		timelineButton.setTag(1004);
		timelineButton.setOnClickListener(listener);
		
		albumButton	=	(ImageButton)findViewById(R.id.photo_button);
		albumButton.setTag(1005);
		albumButton.setOnClickListener(listener);
		
		calendarButton	=	(ImageButton)findViewById(R.id.calendar_button);
		calendarButton.setTag(1006);
		calendarButton.setOnClickListener(listener);
		
		diariesButton	=	(ImageButton)findViewById(R.id.diarylist_button);
		diariesButton.setTag(1007);
		diariesButton.setOnClickListener(listener);
		
		searchButton	=	(ImageButton)findViewById(R.id.search_button);
		searchButton.setTag(1008);
		searchButton.setOnClickListener(listener);
		
		settingButton	=	(ImageButton)findViewById(R.id.setting_button);
		settingButton.setTag(1009);
		settingButton.setOnClickListener(listener);
		
		// Theme 1 applies a bundled font to the write buttons. Themes 2 and 3 fill the week and
		// day labels with today's date, so on the 5th the day label shows "5". Themes 4–6 do
		// neither.
		if(themeId == 1){
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/cf1.ttf");
			writeMoment.setTypeface(tf);
			writeDiary.setTypeface(tf);
		}else if(themeId==2 || themeId==3){
			TextView weekText	=	(TextView)findViewById(R.id.up_week_text);
			TextView dayText	=	(TextView)findViewById(R.id.up_day_text);
			
			Calendar cal	=	Calendar.getInstance();
			String week	=	DateFormatHelper.getWeek(cal);
			int day	=	cal.get(Calendar.DAY_OF_MONTH);
			
			weekText.setText(week);
			dayText.setText(day+"");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Both write request codes are handled the same way: a saved entry (RESULT_OK) syncs only
		// if auto sync is enabled.
		if(requestCode == 101){
			
			if(resultCode == RESULT_OK){
				//判断是否自动备份
				boolean canSync =  SystemHelper.canAutosync(this);
				if(canSync){
					AutoSyncDiary asd	=	new AutoSyncDiary();
					asd.startAutoSync(this);
				}
			}
			
		}else if(requestCode == 102){
			if(resultCode == RESULT_OK){
				//判断是否自动备份
				boolean canSync =  SystemHelper.canAutosync(this);
				if(canSync){
					AutoSyncDiary asd	=	new AutoSyncDiary();
					asd.startAutoSync(this);
				}
			}
		}else if(requestCode == 107){
			// 10001 from settings means the diary wall preference may have changed: "Y" shows the
			// button and any other value hides it.
			if(resultCode == 10001){
				String diaryViewFlag = PreferencesUtils.getString(this, "diarywallFlag");
				if(diaryViewFlag.equals("Y")){
					diaryWallButton.setVisibility(View.VISIBLE);
				}else{
					diaryWallButton.setVisibility(View.GONE);
				}
			}else if(resultCode == 10002){
				// 10002 means the theme changed. The page is rebuilt with the new id, and the
				// change is recorded for the Back result.
				int themeId = SystemHelper.getThemeId();
				reloadPage(themeId);
				reloadFlag = 1;
			}
		}
		
	}
	
	/**
	 * Each branch sets a fresh layout and rewires it, because the old views and their tags and
	 * listeners are replaced. Unlike onCreate, an id outside 1–6 leaves the current page
	 * unchanged.
	 */
	private void reloadPage(int themeId){
		
		if(themeId == 1){
			this.setContentView(R.layout.activity_main);
			initPage(themeId);
		}else if(themeId == 2){
			this.setContentView(R.layout.activity_main2);
			initPage(themeId);
		}else if(themeId == 3){
			this.setContentView(R.layout.activity_main3);
			initPage(themeId);
		}else if(themeId == 4){
			this.setContentView(R.layout.activity_main4);
			initPage(themeId);
		}else if(themeId == 5){
			this.setContentView(R.layout.activity_main5);
			initPage(themeId);
		}else if(themeId == 6){
			this.setContentView(R.layout.activity_main6);
			initPage(themeId);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the result is reloadFlag: 0 (RESULT_CANCELED) if no theme
		// reload happened, 1 if one did.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(reloadFlag);
    		finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent is notified on resume and pause in matching pairs.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
