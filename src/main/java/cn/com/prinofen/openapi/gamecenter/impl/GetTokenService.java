/*
 * Service that takes the platform user id and code from its start intent and exchanges them for a
 * token on a new background thread. It passes the app id and key held by PrinofenApiImpl, then
 * stops itself.
 */
package cn.com.prinofen.openapi.gamecenter.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.prinofen.openapi.gamecenter.util.LogF;
import cn.com.prinofen.openapi.gamecenter.util.Utils;

public class GetTokenService extends Service {

	final private String TAG="GetTokenService";
 
	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}
	
	public void onCreat()
	{
		super.onCreate();
	}
	/**
	 * These fields are written by onStartCommand and read by the worker thread.
	 */
	String userId="",code="";
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent has no id or code to use, so the service stops for that start id.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		userId = intent.getStringExtra("prinofenId");
		code = intent.getStringExtra("Code");
		new Thread(r).start();
		// The default return value lets the system restart the service with a null intent, which
		// the check above handles.
		return super.onStartCommand(intent, flags, startId);
	}

	Runnable r=new Runnable() 
	{

		@Override
		public void run() 
		{
			LogF.d(TAG, "gettoken start");
			Utils.getToken(GetTokenService.this, userId, code, PrinofenApiImpl.getAppId(), "http://www.baidu.com",PrinofenApiImpl.getAppKey());
			// Stops the service through the application context once the token call returns.
			getApplicationContext().stopService(new Intent().setClass(getApplicationContext(), GetTokenService.class));
		}
	};
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

}
