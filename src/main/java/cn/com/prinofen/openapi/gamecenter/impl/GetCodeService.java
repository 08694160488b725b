/*
 * Background service whose only job is to keep a BroadcastReceiverOpenApi registered for four
 * login-result actions while it runs. It offers no binding, and destroying it unregisters that
 * receiver.
 */
package cn.com.prinofen.openapi.gamecenter.impl;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import cn.com.prinofen.openapi.gamecenter.util.LogF;

public class GetCodeService extends Service {

	BroadcastReceiverOpenApi  receiverOpenApi;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Passes the application context, which the receiver stores in its static field.
		receiverOpenApi=  new BroadcastReceiverOpenApi(getApplicationContext());
		IntentFilter filter=new IntentFilter();
		LogF.d("GetCodeService", "registerBroad");
		filter.addAction("cn.com.prinofen.action.START_GAME");
		filter.addAction("cn.com.prinofen.action.CANCEL_OAUTH");
		filter.addAction("cn.com.prinofen.action.NO_NETWORK_OAUTH");
		filter.addAction("cn.com.prinofen.action.OAUTH_FAILED");
		registerReceiver( receiverOpenApi, filter);
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Pairs with the registration in onCreate. The receiver stops this service after it
		// handles any broadcast.
		unregisterReceiver(receiverOpenApi);
	}

}
