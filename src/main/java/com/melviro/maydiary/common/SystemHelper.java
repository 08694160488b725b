/*
 * Holds process-wide session and user state in static fields and offers helpers built on it.
 * Getters for email, password, user id and vip flag reload from PreferencesUtils when the
 * in-memory copy is missing, and setters update both copies. getCommonParams builds the form body
 * and cookie header for server requests from that state. getSessionIdByResponseInfo or
 * setCommonParams must first run on a response so the JSESSIONID it sends is current. Other
 * helpers map theme ids to drawables, fonts to codes and network type to an int, and start
 * background sync and image loading.
 */
package com.melviro.maydiary.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.melviro.maydiary.R;
import com.melviro.maydiary.ui.activity.AutoSyncDiary;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

public class SystemHelper {
	/**
	 * Filled lazily by the getters below or by response parsing; logout overwrites sessionId,
	 * diaryEmail, userId and vipInfo.
	 */
	public static String deviceId, versionCode, sessionId,diaryEmail, userId;
	public static boolean isActive=true, lock = false, currLock=false;
	public static String password,passcode;
	public static int themeId = 1;  // 主题ID
	public static String vipInfo;

	/**
	 * Time in ms of the last back press that showed the exit toast; dc2Exit compares the next
	 * press against it.
	 */
	private static long touchTime = 0;
	public static Date serverDate=new Date();   // 服务器日期
	/**
	 * 设备ID
	 */
	public static String getDeviceId(Context context) {
		// Cached after the first call, so the telephony service is queried once per process.
		if(deviceId == null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		}
		return deviceId;
	}

	public static String getDeviceType(){
		return "1"; //android
	}

	public static Bitmap getSDImageByName(String imgName) {
		String imgUrl="";
		Bitmap bitmap = null;
		// The file is looked up under maydiary/images in external storage; null is returned when
		// it does not exist.
		imgUrl = Environment.getExternalStorageDirectory()+"/maydiary/images/"+imgName;
		File mFile = new File(imgUrl);
		// 若该文件存在
		if (mFile.exists()) {
			bitmap= BitmapFactory.decodeFile(imgUrl);
		}
		return bitmap;
	}

	/**
	 * 默认属性获取
	 */
	public static String getVersionCode(Context context) {
		// Starts at "1" so a NameNotFoundException still leaves a value, and the result is cached
		// as a string.
		if(versionCode==null){
			versionCode = "1";
			try {
				PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
				versionCode = packageInfo.versionCode+"";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	/**
	 * 根据请求返回后，获取sessionId
	 */
	public static String getSessionIdByResponseInfo(ResponseInfo<String> responseInfo){
		Header[] hs = responseInfo.getAllHeaders();
		// Scans every Set-Cookie header; if several carry JSESSIONID the last one wins, and if
		// none do the previous sessionId is returned unchanged.
		for (int i = 0, length = hs.length; i < length; i++) {
			if ("Set-Cookie".equals(hs[i].getName())) {
				HeaderElement[] hes = hs[i].getElements();
				for (int j = 0, jLength = hes.length; j < jLength; j++) {
					if ("JSESSIONID".equals(hes[j].getName())) {
						sessionId = hes[j].getValue();
					}
				}
			}
		}
		return sessionId;
	}

	/**
	 * 默认属性获取
	 */
	public static RequestParams getCommonParams(Context context) {
		RequestParams params = new RequestParams();
		// Both values are reloaded from preferences when either is null; otherwise the values set
		// by setEmail or setPassword are sent.
		if (diaryEmail==null || password == null){
			diaryEmail = PreferencesUtils.getString(context, "email", "");
			password = PreferencesUtils.getString(context, "password", "");
		}
		params.addBodyParameter("email", diaryEmail);
		params.addBodyParameter("password", password);
		params.addBodyParameter("udid", getDeviceId(context));
		params.addBodyParameter("appVersion", "1.1");
		params.addBodyParameter("sysType", "Android");
		// Uses whatever sessionId the last parsed response left.
		params.addHeader("Cookie", "JSESSIONID="+sessionId);
		params.addHeader("charset", "UTF-8");
		return params;
	}


	/**
	 * 默认公共方法
	 * @param responseInfo
	 */
	public static void setCommonParams(ResponseInfo<String> responseInfo){
		// Same cookie scan as getSessionIdByResponseInfo, updating sessionId without returning it.
		Header[] hs = responseInfo.getAllHeaders();
		for (int i = 0, length = hs.length; i < length; i++) {
			if ("Set-Cookie".equals(hs[i].getName())) {
				HeaderElement[] hes = hs[i].getElements();
				for (int j = 0, jLength = hes.length; j < jLength; j++) {
					if ("JSESSIONID".equals(hes[j].getName())) {
						sessionId = hes[j].getValue();
					}
				}
			}
		}

	}

	public static String getUserId(Context context){
		// A null or empty cached id is reloaded, with "0" as the default, the same value logout
		// writes.
		if (userId == null || userId.length()<=0){
			userId = PreferencesUtils.getString(context, "userId", "0");
		}
		return userId;
	}
	public static void setUserId(Context context,String uId){
		userId=uId;
		PreferencesUtils.putString(context, "userId", uId);
	}

	public static String getEmail(Context context){
		// Only null triggers a reload, so the empty string logout stores stays until setEmail
		// runs.
		if (diaryEmail==null){
			diaryEmail = PreferencesUtils.getString(context, "email", "");
		}
		return diaryEmail;
	}

	public static void setEmail(Context context,String email){
		diaryEmail=email;
		PreferencesUtils.putString(context, "email", email);
	}

	public static String getVipInfo(Context context){
		if (vipInfo == null || vipInfo.length()<=0){
			vipInfo = PreferencesUtils.getString(context, "vipInfo", "");
		}
		return vipInfo;
	}

	public static String getVipInfoForServer(Context context){
		if (vipInfo == null || vipInfo.length()<=0){
			vipInfo = PreferencesUtils.getString(context, "vipInfo", "");
		}

		// Any stored value other than "Y", including an empty one, is sent as "0".
		return vipInfo.equals("Y")?"1":"0";
	}

	public static void setVipInfo(Context context,String vip){
		vipInfo=vip;
		PreferencesUtils.putString(context, "vipInfo", vip);
	}


	public static String getPassword(Context context){
		if (password == null || password.length() <=0){
			password = PreferencesUtils.getString(context, "password", "");
		}
		return password;
	}

	public static void setPassword(String pwd,Context context){
		password=pwd;
		PreferencesUtils.putString(context, "password", pwd);
	}

	public static void logout(){
		// Only the in-memory copies change; preferences and password are left alone. Because "0"
		// and "N" are non-empty, getUserId and getVipInfo keep returning them instead of
		// reloading.
		sessionId = "";
		diaryEmail = "";
		userId = "0";
		vipInfo = "N";
	}

	public static String getSyncVersion(Context context) {
		String currentEmail = getEmail(context);
		// The sync version is stored under the current email as its key, so each account keeps its
		// own value, defaulting to "0".
		return PreferencesUtils.getString(context,currentEmail, "0");
	}

	public static void setSyncVersion(String version,Context context) {
		String currentEmail = getEmail(context);
		PreferencesUtils.putString(context,currentEmail, version);
	}

	public static void setServerDate(Date date){
		serverDate=date;
	}

	public static Date getServerDate(){
		return serverDate;
	}

	public static boolean getDWFlag(Context context, int type) {
		boolean bStatus = true;
		// Stored flag "D" defers to the remote realUserFlag config, "N" forces false, and any
		// other value returns true.
		String diaryWallFlag = PreferencesUtils.getString(context, "diarywallFlag", "D");
		if (diaryWallFlag.equals("D")) {
			String realUserFlag = MobclickAgent.getConfigParams(context, "realUserFlag");
			if (realUserFlag != null && realUserFlag.length() > 0) {
				String[] dataAry = realUserFlag.split(",");
				// The config must hold exactly four comma-separated entries; type 1 to 4 selects
				// one, and true means it equals "Y". Example: "Y,N,Y,Y" with type 2 gives false. A
				// missing or malformed config, or a type outside 1 to 4, keeps the default true.
				if (dataAry.length == 4) {
					if (type == 1) {
						bStatus = dataAry[0].equals("Y");
					} else if (type == 2) {
						bStatus = dataAry[1].equals("Y");
					} else if (type == 3) {
						bStatus = dataAry[2].equals("Y");
					} else if (type == 4) {
						bStatus = dataAry[3].equals("Y");
					}
				}
			}
		}
		else if (diaryWallFlag.equals("N")) {
			return false;
		}
		return bStatus;
	}

	public static int getHeaderImage() {
		// The resource name embeds themeId, so theme 2 looks up common_header2.
		return ImageNameUtil.getDrawableId("com.melviro.maydiary","common_header"+themeId);
	}

	public static int getbackImage() {
		return ImageNameUtil.getDrawableId("com.melviro.maydiary","common_goback"+themeId);
	}

	public static int getRightImage(int type) {
		// Stays 0 for any type other than 1 to 3; type 2 with theme 1 looks up common_right1_save.
		int tid=0;
		if(type==1){
			tid=ImageNameUtil.getDrawableId("com.melviro.maydiary","common_right"+themeId+"_done");
		}else if(type==2){
			tid=ImageNameUtil.getDrawableId("com.melviro.maydiary", "common_right"+themeId+"_save");
		}else if(type==3) {
			tid=ImageNameUtil.getDrawableId("com.melviro.maydiary", "common_right"+themeId+"_more");
		}
		return tid;
	}

	public static int getThemeId() {
		return themeId;
	}

	public static void setThemeId(int themeNewId) {
		themeId = themeNewId;
	}

	public static String getPasscode() {
		// Null is turned into an empty string so callers can compare without a null check.
		if (passcode == null || passcode.length() == 0) {
			return "";
		}
		return  passcode;
	}

	/**
	 * 字体
	 */
	public static String getFontStyleIn(int fontInt){
		// Codes 0 to 6 map to font names, and any other code falls back to the code-0 name.
		String fontStr="Helvetica Neue";
		if(fontInt==0){
			fontStr="Helvetica Neue";
		}else if(fontInt==1){
			fontStr="snFontP1";
		}else if(fontInt==2) {
			fontStr="yyFont";
		}else if(fontInt==3) {
			fontStr="snFontP2";
		}else if(fontInt==4){
			fontStr="MFQingShu_Noncommercial-Regular";
		}else if(fontInt==5){
			fontStr="GJJZhiYi-M12S";
		}else if(fontInt==6){
			fontStr="MFYueHei_Noncommercial-Regular";
		}
		return fontStr;
	}

	public static int getFontStyleOut(String fontStr){
		int fontInt=0;
		// Inverse of getFontStyleIn; unknown names map to 0, and a null fontStr throws
		// NullPointerException.
		if(fontStr.equals("Helvetica Neue")){
			fontInt=0;
		}else if(fontStr.equals("snFontP1")){
			fontInt=1;
		}else if(fontStr.equals("yyFont")) {
			fontInt=2;
		}else if(fontStr.equals("snFontP2")) {
			fontInt=3;
		}else if(fontStr.equals("MFQingShu_Noncommercial-Regular")){
			fontInt=4;
		}else if(fontStr.equals("GJJZhiYi-M12S")){
			fontInt=5;
		}else if(fontStr.equals("MFYueHei_Noncommercial-Regular")){
			fontInt=6;
		}
		return fontInt;
	}


	// 双击退出
	public static void dc2Exit(int keyCode, KeyEvent event, Activity activity) {
		// 按两次退出操作
		long currentTime = System.currentTimeMillis();
		// touchTime starts at 0, so the first press always shows the toast. Presses at 0 and 1200
		// ms exit, while presses at 0 and 1600 ms show the toast twice.
		if ((currentTime - touchTime) >= 1500L) {
			// 显示消息
			Toast.makeText(activity, R.string.double_click_toast,
					Toast.LENGTH_SHORT).show();
			// 更新时间
			touchTime = currentTime;
		} else {
			// The analytics agent is notified while the process still runs, before System.exit
			// ends it.
			MobclickAgent.onKillProcess(activity);
			System.exit(0);
		}
	}

	/**
	 * 获取手机屏幕密度
	 */
	public static float getDensity(Activity context) {
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.density;  // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
	}

	/**
	 * 是否允许自动同步
	 */
	public static boolean canAutosync(Activity acitity){
		// Needs a non-empty baiduToken preference and autoSync "Y". Then, with wifiSync "Y", only
		// wifi (type 0) passes; otherwise any connection except -1 passes. Mobile with wifiSync on
		// gives false, as does an active network of another type, since getAPNType reports it as
		// -1.
		boolean bRes=true;
		// 获取百度授权信息
		String isLogin = PreferencesUtils.getString(acitity, "baiduToken", "");
		if(isLogin!=null && isLogin.length()>0){
			// 判断是否开启自动同步
			String autoSyncFlag = PreferencesUtils.getString(acitity, "autoSync", "");
			if(autoSyncFlag!=null && autoSyncFlag.equals("Y")){
				// 判断是否开启wifi
				String wifiFlag = PreferencesUtils.getString(acitity, "wifiSync", "");
				if(wifiFlag!=null && wifiFlag.equals("Y")){
					if(SystemHelper.getAPNType(acitity)!=0){
						bRes=false;
					}
				}else{
					if(SystemHelper.getAPNType(acitity)==-1){
						bRes=false;
					}
				}
			}else{
				bRes=false;
			}
		}else{
			bRes=false;
		}
		return bRes;
	}

	/**
	 * 网络状态
	 */
	public static int getAPNType(Context context) {
		// Returns 0 for wifi, 1 for mobile, and -1 for no active network or any other network
		// type.
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) { // 手机网络
			netType = 1;
		} else if (nType == ConnectivityManager.TYPE_WIFI) { // wifi
			netType = 0;
		}
		return netType;
	}

	/**
	 * 获取加密后的密码-同步
	 */
	public static String getEncrpytPwd(String pwd){
		// On GeneralSecurityException the error is printed and an empty string is returned instead
		// of throwing.
		String encryptPwd="";
		try {
			encryptPwd =AESCrypt.encrypt("nextdiary", pwd);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return encryptPwd;
	}

	public static String getDecrpytPwd(String pwd) {
		// Mirrors getEncrpytPwd: failures yield an empty string rather than an exception.
		String decryptPwd="";
		try {
			decryptPwd=AESCrypt.decrypt("nextdiary", pwd);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return decryptPwd;
	}

	/**
	 * 启动自动同步
	 */
	public static void startAutoSync(final Activity activity) {
		// AutoSyncDiary runs on a new plain thread so the calling thread is not blocked; the
		// runnable captures the activity.
		Thread t=new Thread(new Runnable(){
			public void run(){
				AutoSyncDiary asd=new AutoSyncDiary();
				asd.startAutoSync(activity);
			}
		});
		t.start();
	}

	/**
	 * 初始化ImageLoader
	 */
	public static void initImageLoader(Context context) {
		// Configures the singleton loader with below-normal thread priority, one cached size per
		// image in memory, MD5-named disk cache files and last-in-first-out task order. It must
		// run before the loader is used, since ImageLoader.getInstance() needs init first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

}
