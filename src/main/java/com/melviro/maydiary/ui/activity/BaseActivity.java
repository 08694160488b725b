/*
 * Base for activities that loads the passcode lock and the theme from preferences on creation.
 * When the app returns from the background while a passcode is set, it shows PasswordActivity. The
 * shared flags are statics on SystemHelper, so all activities built on this class read and write
 * the same state.
 */
package com.melviro.maydiary.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;

import java.util.List;

public class BaseActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before the reads and the write below so they use this preference name.
		PreferencesUtils.PREFERENCE_NAME="tgSecret";
		
		String passcode = PreferencesUtils.getString(this, "passcode", "");
		// An empty or missing passcode leaves the lock flags as they were.
		if(passcode!=null&&passcode.length()>0){
			SystemHelper.passcode = passcode;
			SystemHelper.lock = true;
		}
		
		int currentTheme=PreferencesUtils.getInt(this, "currentTheme", 0);
		// 0 (unset) or anything above 6 is stored and applied as theme 1; e.g. a saved 9 becomes
		// 1.
		if(currentTheme==0 || currentTheme>6){
			PreferencesUtils.putInt(this, "currentTheme", 1);
			SystemHelper.setThemeId(1);
		}else{
			SystemHelper.setThemeId(currentTheme);
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// isActive goes false only when the process is no longer in the foreground, not when
		// switching between this app's own screens.
		if(!isAppOnForeground()){
			SystemHelper.isActive = false;
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(!SystemHelper.isActive){
			SystemHelper.isActive = true;
			// currLock stops a second PasswordActivity from opening while one is already pending.
			if(SystemHelper.lock&&!SystemHelper.currLock){
				SystemHelper.currLock = true;
				Intent passwordIntent = new Intent(BaseActivity.this, PasswordActivity.class);
				passwordIntent.putExtra("passType", 0);
				startActivity(passwordIntent);
			}
		}
	}
	
	public boolean isAppOnForeground() {  
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);   
		String packageName = getApplicationContext().getPackageName();    
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
		if (appProcesses == null)    
		return false;   
		// Foreground means a process with this package's name at IMPORTANCE_FOREGROUND; a null
		// list or no match returns false.
		for (RunningAppProcessInfo appProcess : appProcesses) {    
			// The name of the process that this object is associated with.   
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;    
			}   
		} 
		return false; 
	}
	
}
