/*
 * Receives the broadcasts that end a login attempt and turns each into a callback on the pending
 * login listener held in Utils. A start-game broadcast that carries both a user id and a code
 * hands them to GetTokenService to fetch a token. Missing values, cancellation, no network or a
 * failed login are reported through the listener instead. On those report paths the listener is
 * then cleared, so it fires only once. Every broadcast also stops GetCodeService, whatever its
 * action.
 */
package cn.com.prinofen.openapi.gamecenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.prinofen.openapi.gamecenter.net.RequestResult;
import cn.com.prinofen.openapi.gamecenter.util.LogF;
import cn.com.prinofen.openapi.gamecenter.util.Utils;

public class BroadcastReceiverOpenApi extends BroadcastReceiver {

	final  private String TAG="BroadcastReceiverOpenApi";
	/**
	 * These static fields keep the newest instance and its context, and the constructor overwrites
	 * both each time an instance is created.
	 */
	public static BroadcastReceiverOpenApi receiver;
    public  static Context ct=null;
    public  BroadcastReceiverOpenApi(Context ct)
    {
    	BroadcastReceiverOpenApi.ct=ct;
    	receiver=this;
    }
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("cn.com.prinofen.action.START_GAME")) {
			//get code
			String userId = intent.getStringExtra("fPrinofenID");
			String code = intent.getStringExtra("Code");
			LogF.d(TAG, "userId:"+userId);
			// A null or empty user id or code counts as a failed code fetch. If no listener is
			// waiting, the broadcast is dropped with no report.
			if(userId==null || userId.length()==0 || code == null || code.length() ==0)
			{
				if (Utils.mOnLoginListener != null)
				{
				RequestResult reqResult=new RequestResult();
				reqResult.setStatusCode(RequestResult.GETCODEFAIL);
				reqResult.setResultInfo("get code fail");
				LogF.d(TAG, reqResult.getStatusCode()+"="+reqResult.getResultInfo());
				Utils.mOnLoginListener.onFail(reqResult);
				// Clearing the listener after reporting means a later broadcast for the same
				// attempt does not call it again.
				Utils.mOnLoginListener = null;
				}
			}
			else
			{
				//get token
				Intent tokenIntent=new Intent();
				tokenIntent.setClass(context, GetTokenService.class);
				tokenIntent.putExtra("prinofenId",userId);
				tokenIntent.putExtra("Code",code);
				// The listener is not cleared on this path.
				context.startService(tokenIntent);
			}
			//cancel
		} else if (intent.getAction().equals("cn.com.prinofen.action.CANCEL_OAUTH")) {
			if (Utils.mOnLoginListener != null) {
				Utils.mOnLoginListener.onCancelOauth();
				LogF.d(TAG, "cancel oauth");
				Utils.mOnLoginListener = null;
			}
		} else if (intent.getAction().equals("cn.com.prinofen.action.NO_NETWORK_OAUTH")) {
			if (Utils.mOnLoginListener != null) {
				RequestResult reqResult = new RequestResult();
				reqResult.setStatusCode(RequestResult.NOTCONNECT);
				reqResult.setResultInfo("please check network");
				Utils.mOnLoginListener.onFail(reqResult);
				LogF.d(TAG, reqResult.getStatusCode() + "="
						+ reqResult.getResultInfo());
				Utils.mOnLoginListener = null;
			}
		} 
		else if (intent.getAction().equals("cn.com.prinofen.action.OAUTH_FAILED")) 
		{
			if (Utils.mOnLoginListener != null) 
			{
				RequestResult reqResult = new RequestResult();
				reqResult.setStatusCode(RequestResult.FETIONLOGINFAIL);
				reqResult.setResultInfo("prinofen login fail");
				LogF.d(TAG, reqResult.getStatusCode() + "="
						+ reqResult.getResultInfo());
				Utils.mOnLoginListener.onFail(reqResult);
				Utils.mOnLoginListener = null;
			}
		}
		// Runs for every action, including unmatched ones, so the code service is stopped after
		// the first broadcast it receives.
		context.stopService(new Intent().setClass(context, GetCodeService.class));
	}

}
