/*
 * Splash screen that starts the push manager and MobclickAgent online config, then reads the
 * "firstStart" preference, which defaults to true. On a first start, createBaseFile seeds the
 * default preferences, schedules the daily reminder alarm, and writes a default user, six custom
 * menus and one guide diary through DBManager. It also creates the maydiary folders on external
 * storage and writes an avatar file there, and the guide screen becomes the target. Otherwise the
 * cover screen is the target. After 1000 ms the chosen screen is started and this activity
 * finishes.
 */
package com.melviro.maydiary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.igexin.sdk.PushManager;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.CustomMenu;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.ui.activity.BaseActivity;
import com.melviro.maydiary.ui.activity.CommonGuideActiviy;
import com.melviro.maydiary.ui.activity.CoverActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class AppStart extends BaseActivity {
	/**
	 * Kept as a field so the delayed Runnable can read the destination that onCreate picked in
	 * either branch.
	 */
	private Intent intent;
	/**
	 * Created only inside createBaseFile, so it stays null unless this is a first start; onDestroy
	 * checks for that.
	 */
	private DBManager dbManager;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_start);

		// 注册个推消息
		PushManager.getInstance().initialize(this.getApplicationContext());
		
		//更新友盟配置
		MobclickAgent.updateOnlineConfig(AppStart.this);
		//判断是否为初次启动
    	if(PreferencesUtils.getBoolean(AppStart.this, "firstStart", true)){
    		// Seeding runs synchronously on the main thread before postDelayed is called, so the
    		// 1000 ms wait begins only after all files and rows are written.
    		createBaseFile();
    		intent = new Intent(AppStart.this,CommonGuideActiviy.class);
    	} else {//不是初次启动，直接进入app
    		intent = new Intent(AppStart.this,CoverActivity.class);
    	}
		// 1000毫秒后自动进入主界面
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				AppStart.this.finish();
			}
		}, 1000);
	}

	/**
	 * 创建相关文件
	 */
	@SuppressWarnings("deprecation")
	public void createBaseFile(){
    	//设置数据文件的初始化数据
    	PreferencesUtils.putString(AppStart.this, "email", "");
    	PreferencesUtils.putString(AppStart.this, "password", "");
    	PreferencesUtils.putString(AppStart.this, "baiduPcs", "");
    	PreferencesUtils.putString(AppStart.this, "baiduToken", "");
    	PreferencesUtils.putString(AppStart.this, "vipInfo", "N");//不是会员
    	PreferencesUtils.putString(AppStart.this, "autoSync", "Y");//自动同步
    	PreferencesUtils.putString(AppStart.this, "wifiSync", "Y");//Wi-Fi同步开启
    	PreferencesUtils.putString(AppStart.this, "tixingFlag",  "Y");
    	// The reminder time is stored as hour 20, minute 0; setNotiction builds its own fixed
    	// "20:00" text and does not read these two values.
    	PreferencesUtils.putInt(AppStart.this, "tixingHour", 20);
    	PreferencesUtils.putInt(AppStart.this, "tixingMintue",0);
    
    	// 通知提醒
    	setNotiction();
    	
	    //初始化数据库
	    dbManager = new DBManager(AppStart.this);
	    // 生成默认用户
	    dbManager.addUser();
	    
	    /*	生成默认自定义菜单	*/
	    String[] menuName={"放学了","去上学","下班了","去上班","我醒了","去睡觉"};
	    // menuImage[i] pairs with menuName[i]; the loop's fixed bound 6 equals both lengths, and a
	    // shorter array would throw ArrayIndexOutOfBoundsException.
	    String[] menuImage={"custom-menu6.png","custom-menu5.png","custom-menu4.png","custom-menu3.png","custom-menu2.png","custom-menu1.png"};
        for(int i=0;i<6;i++){
        	CustomMenu customMenu = new CustomMenu();
        	customMenu.userId = "100";
        	customMenu.menuImage = menuImage[i];
        	customMenu.menuName = menuName[i];
        	customMenu.remoteId = "0";
        	customMenu.version = "0";
        	customMenu.syncFlag = "0";
        	customMenu.deleteFlag = "0";
        	dbManager.addMenu(customMenu);
        }
        
        /*	生成默认日记	*/
        Date date = new Date();
        // One Date instance feeds every date field below, so the day, month, sort and timestamp
        // strings all describe the same instant.
        Diary diaryGuide = new Diary();
        diaryGuide.userId = "0";
        diaryGuide.sceneName = "这一天，我第一次打开了青葱日记，就在此刻，我们成为了最知心的朋友，从此以后...";
		diaryGuide.sceneImg = "custom_menu_maydiary.png";
		diaryGuide.categoryId = "99";
		diaryGuide.synStatus = "1";
		diaryGuide.version = "0";
		diaryGuide.remoteId = "0";
		diaryGuide.byteLength = "100";
		diaryGuide.lat = "0";
		diaryGuide.lon = "0";
		diaryGuide.createYmd = DateFormatHelper.getYYYYMMDD(date);
		diaryGuide.createYm = DateFormatHelper.getYYYYMM(date);
		diaryGuide.createMd = DateFormatHelper.getMMDD(date);
		diaryGuide.sortTime = DateFormatHelper.getSortTime(date);
		diaryGuide.deleteFlag = "0";
		diaryGuide.createTime = DateFormatHelper.getYMDHMS(date);
		diaryGuide.updateTime = DateFormatHelper.getYMDHMS(date);
		dbManager.addDiary(diaryGuide);
        
	    //生成相关文件夹
    	File sdcardDir =Environment.getExternalStorageDirectory();
    	String path=sdcardDir.getPath()+"/maydiary";
    	File appDir = new File(path);
    	// mkdirs also creates any missing parents; the images and audio folders below are children
    	// of this path.
    	if(!appDir.exists()){
    		appDir.mkdirs();
    	}
    	String imagesPath=path+"/images";
    	File imagesDir = new File(imagesPath);
    	if(!imagesDir.exists()){
    		imagesDir.mkdirs();
    	}
    	String audioPath=path+"/audio";
    	File audioDir = new File(audioPath);
    	if(!audioDir.exists()){
    		audioDir.mkdirs();
    	}
    	//.nomedia 文件
    	File noMediaFile = new File(path,".nomedia");
    	if(!noMediaFile.exists()){
    		try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
    	// The avatar is written into the images folder created just above, so this must run after
    	// that mkdirs; any IOException here is swallowed.
    	Bitmap avatar = BitmapFactory.decodeResource(getResources(), R.drawable.touxiang);
        String avatarFolder=Environment.getExternalStorageDirectory().getAbsolutePath()+"/maydiary/images";
        File file=new File(avatarFolder,"touxiang.jpg");
        try {
			FileOutputStream out = new FileOutputStream(file);
			if(out != null){
			    avatar.compress(Bitmap.CompressFormat.PNG, 90, out);   
			    out.flush();   
			    out.close();   
			}
		} catch (IOException e) {
		}
	}
	
	/**
     * 每日定时提醒
     */
    private void setNotiction(){
    	// The PendingIntent (request code 0) delivers a broadcast with this action each time the
    	// alarm fires.
    	Intent intent = new Intent("ELITOR_CLOCK");
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);  
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        
    	/* 现在日期 */
    	Calendar myCal = Calendar.getInstance();
    	
    	/* 获取年和月和日 */
    	int currentYear = myCal.get(Calendar.YEAR);
    	// Calendar.MONTH is zero-based, so adding 1 gives 1–12 for the text date; the parts are
    	// not zero-padded, so month 3 appears as "-3-".
    	int currentMonth = myCal.get(Calendar.MONTH)+1;
    	int currentDate = myCal.get(Calendar.DAY_OF_MONTH);
    	
    	//合成日期
    	StringBuffer sb = new StringBuffer();
    	sb.append(currentYear).append("-").append(currentMonth).append("-").append(currentDate);
    	sb.append(" ").append("20:00");
    	// The text has the form "year-month-day 20:00" and is parsed back into a Date for today's
    	// 20:00.
    	Date tixingDate = DateFormatHelper.getYMDHMDate(sb.toString());
    	// The first trigger is today's 20:00 plus INTERVAL_DAY (86,400,000 ms), which is tomorrow
    	// at 20:00, and it repeats every 24 hours after that; RTC_WAKEUP wakes the device.
    	myCal.setTime(tixingDate);
        //每日提醒 86400000
        am.setRepeating(AlarmManager.RTC_WAKEUP, myCal.getTimeInMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pi);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// dbManager is non-null only after a first start.
		if (dbManager != null) {
			dbManager.closeDB();
		}

	}
}
