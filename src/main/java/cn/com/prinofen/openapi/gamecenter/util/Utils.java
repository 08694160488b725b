/*
 * Holds the login flow's shared state and the steps built on it. The state is a static listener,
 * cleared once it is notified, and a lazily created SDKDBAdapter. requestPrinofenLauch reads the
 * stored row for an app: an unexpired token goes to verifyToken; otherwise the row is cleared or
 * seeded and an SDK-action intent is launched along with GetCodeService. getToken exchanges an
 * authorization code for tokens over HTTPS, signed with an MD5 client secret, and saves them. The
 * local getters read the saved refresh token and user id. dbAdapter must be created through
 * getInstance before these run.
 */
package cn.com.prinofen.openapi.gamecenter.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import cn.com.prinofen.openapi.gamecenter.impl.GetCodeService;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnLoginListener;
import cn.com.prinofen.openapi.gamecenter.net.HttpUtil;
import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 辅助工具类
 */
public class Utils {

	private static final String TAG = "Utils";
	
	
	/**
	 * The login paths null this after onSuccess or onFail, so one login reports once.
	 */
	public static OnLoginListener mOnLoginListener;
	
	public static SDKDBAdapter dbAdapter;
	
	/**
	 * Creation is locked on the SDKDBAdapter class so concurrent callers get one instance; the
	 * first context passed is the one kept.
	 */
	public final static SDKDBAdapter getInstance(final Context context) {
		synchronized (SDKDBAdapter.class) {
			if (dbAdapter == null) {
				dbAdapter = new SDKDBAdapter(context);				
			}
		}
		return dbAdapter;
	}
	
	/**
	 * 始终返回 true
	 */
	public static boolean decideUserid(Context cont,String userid){
		return true;
	}

	

	/**
	 * Each byte is masked to 0..255 and written as two lowercase hex digits: -1 gives "ff", 10
	 * gives "0a". Null input returns null.
	 */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes != null) {
			StringBuffer stringBuffer = new StringBuffer();

			String hv;

			for (int i = 0; i < bytes.length; i++) {
				int v = bytes[i] & 0xff;

				hv = Integer.toHexString(v);
				if (hv.length() < 2) {
					stringBuffer.append(0);
				}
				stringBuffer.append(hv);
			}

			return stringBuffer.toString();
		}

		return null;
	}

	/**
	 * 飞信客户端是否安装
	 * 
	 * @param cont
	 * @return
	 */
	public static boolean isPrinofenInstalled(Context cont) {
		String packagename = "cn.com.prinofen";
		PackageInfo packageInfo = null;
		try {
			// NameNotFoundException means the package is not installed, which leaves packageInfo
			// null and returns false.
			packageInfo = cont.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		return packageInfo != null ? true : false;
	}

	/**
	 * 启动飞信客户端进行授权
	 * 
	 * @param cont
	 * @param appid
	 * @param packageName
	 */
	public static void requestPrinofenLauch(Context cont, String appid,
			String packageName) {
		
		Intent launchIntent = new Intent();
		launchIntent.putExtra("AppInfo", appid);
		launchIntent.putExtra("PakageName", packageName);
		launchIntent.putExtra("PrinofenID", "");
		

		
    	String storetime = null;
    	 // Uses the shared adapter directly, so getInstance must already have been called.
    	 dbAdapter.open();
    	 Cursor c = dbAdapter.getCont(appid);

	    if ((c != null) && (c.getCount() > 0) && (c.moveToFirst()) )
	    {
	    	storetime = c.getString(c.getColumnIndex(SDKDBAdapter.KEY_TIME));
	    	// An empty time, as in the placeholder row inserted below, counts as invalid.
	    	if(storetime.length() > 0)
	    	{
	    		Long invalidTime = Long.parseLong(storetime);
	    		  // For example, a stored expiry later than now is still valid. The cursor and
	    		  // database are closed before verifyToken, which reopens the same adapter on its
	    		  // own thread.
	    		  if(invalidTime >= System.currentTimeMillis())
		    	  {
		    		  if (c != null) {
						c.close();
					}
		    		  dbAdapter.close();
		    		  verifyToken(cont,launchIntent,appid);
		    		  
		    		  return;
		    	  }
		    	  else
		    	  {
		    		  launchIntent.putExtra("Authorized", "no");
		    		  // Clears the rows of every app, not just this one.
		    		  dbAdapter.deleteTitle();
		    		  LogF.d(TAG, "token invalid,relogin");
		    	  }
	    	}
	    	else{
	    		launchIntent.putExtra("Authorized", "no");
	    		dbAdapter.deleteTitle();
	    		LogF.d(TAG, "token exception,relogin");
	    	}
	    }
	    else
	    {
	    	
	    	launchIntent.putExtra("Authorized", "no");
	 	   // With no row, a placeholder with empty fields is inserted so that getToken later
	 	   // updates it instead of inserting.
	 	   dbAdapter.insertTitle(appid, "", "", "", "");
	 	   LogF.d(TAG, "get token fail,relogin");
	 	  
	    }
	    if (c != null) {
			c.close();
		}
		dbAdapter.close();
	    
		  launchIntent.setData(Uri.parse("http://sdk.prinofen.com.cn"));
		  launchIntent.setAction("android.intent.action.SDK");
		  LogF.d(TAG, "lauch prinofen");
			 // startActivity throws ActivityNotFoundException if nothing handles this action and
			 // data.
			 cont.startActivity(launchIntent);
			 
			 Intent serviceIntent = new Intent();
			 serviceIntent.setClass(cont,GetCodeService.class);
			 LogF.d(TAG, "start receiver");
			  cont.startService(serviceIntent);
	}

	/**
	 * 获取新的token
	 * 
	 * @param context
	 * @param uId
	 * @param code
	 * @param appId
	 * @param redirectUri
	 * @param appKey
	 */
	public static void getToken(Context context, String uId, String code,
			String appId, String redirectUri, String appKey) {
		
		HashMap<String, String> map = new HashMap<String, String>();
		StringBuffer body = new StringBuffer();
		StringBuffer secret = new StringBuffer();
		// The same millisecond string is both appended to appKey for the MD5 input and sent as the
		// state field.
		String stateStr = String.valueOf(System.currentTimeMillis());
		secret.append(appKey);
		secret.append(stateStr);
		final String clientSecret;
		try {
			final MessageDigest messageDigest = MessageDigest
					.getInstance("MD5");
			messageDigest.update(secret.toString().getBytes());
			// The client secret is the hex MD5 of appKey plus state, uppercased when it is put
			// into the body.
			clientSecret = bytesToHexString(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			RequestResult httpsResult = new RequestResult();
			httpsResult.setStatusCode(RequestResult.EXCEPTION);
			httpsResult.setResultInfo(e.toString());

			if (mOnLoginListener != null) {
				mOnLoginListener.onFail(httpsResult);
				mOnLoginListener = null;
			}
			LogF.d(TAG,
					"getToken,md5 error:" + httpsResult.getStatusCode() + "="
							+ httpsResult.getResultInfo());
			return;
		}

		body.append("client_id=");
		body.append(appId);
		body.append("&redirect_uri=");
		body.append(URLEncoder.encode(redirectUri));
		body.append("&grant_type=");
		body.append("authorization_code");
		body.append("&state=");
		body.append(stateStr);
		body.append("&client_secret=");
		body.append(clientSecret.toUpperCase());
		body.append("&code=");
		body.append(code);
		map.put("Content-Type", "application/x-www-form-urlencoded");
		LogF.d(TAG,"gettoken request");
		// A blocking network call; loginPageAct invokes getToken from a background thread.
		final RequestResult httpsResult = HttpUtil.httpsPost(context,
				"oapi.feixin.10086.cn/oms-oauth2", "/auth/oauth2/token?",
				body.toString(), map);
		LogF.d(TAG,
				"getToken, response:" + httpsResult.getStatusCode() + "="
						+ httpsResult.getResultInfo());
		if (httpsResult.getStatusCode() == 200) {

			try {
				JSONObject jsonObj = new JSONObject(httpsResult.getResultInfo());
				String Token = jsonObj.getString("access_token");
				String srefresh_token = jsonObj.getString("refresh_token");
				// expires_in, in seconds, becomes an absolute expiry in milliseconds. For example,
				// 3600 at time T stores T + 3,600,000, which requestPrinofenLauch compares with
				// the current time. A non-numeric value throws NumberFormatException out of
				// getToken.
				String invalidTime = String.valueOf(System.currentTimeMillis() + (Long.parseLong(jsonObj.getString("expires_in")) * 1000));

				try {
					dbAdapter.open();
				} catch (Exception e) {

					httpsResult.setResultInfo(e.toString());
					httpsResult.setStatusCode(RequestResult.EXCEPTION);
					httpsResult.setResultInfo(e.toString());

					if (mOnLoginListener != null) {
						mOnLoginListener.onFail(httpsResult);
						mOnLoginListener = null;
					}
					LogF.d(TAG,
							"getToken:" + httpsResult.getStatusCode() + "="
									+ httpsResult.getResultInfo());
					return;
				}
				Cursor c = dbAdapter.getCont(appId);
				// An existing row, such as the placeholder seeded by requestPrinofenLauch, is
				// updated; otherwise a new row is inserted.
				if ((c != null) && (c.getCount() > 0)) {
					if (c.moveToFirst()) {
						dbAdapter.updateCont(appId, uId, Token, invalidTime,
								srefresh_token);
					}

				} else {
					dbAdapter.insertTitle(appId, uId, Token, invalidTime,
							srefresh_token);
				}
				if (c != null) {
					c.close();
				}
				dbAdapter.close();
				if (mOnLoginListener != null) {
					// Reports the uId the caller passed in, which loginPageAct sets to an empty
					// string.
					mOnLoginListener.onSuccess(uId);
					LogF.d(TAG, "get token sucess, appid:"+appId+",uid:"+uId+",invalidtime:"+invalidTime);
					mOnLoginListener = null;
				}

			} catch (JSONException e) {
				httpsResult.setResultInfo(e.toString());
				httpsResult.setStatusCode(RequestResult.EXCEPTION);

				if (mOnLoginListener != null) {
					mOnLoginListener.onFail(httpsResult);
					mOnLoginListener = null;
				}
				LogF.d(TAG,
						"getToken1:" + httpsResult.getStatusCode() + "="
								+ httpsResult.getResultInfo());
				return;
			}

		} else {
			// A non-200 result reaches the listener with the server's status and body unchanged.
			if (mOnLoginListener != null) {
				mOnLoginListener.onFail(httpsResult);
				mOnLoginListener = null;
			}			
		}

	}

	
	
	/**
	 * Posts on a new thread. Status 200 reports success with the stored user id, and NOTCONNECT
	 * reports failure. Any other status, or a missing row, clears the rows and relaunches the
	 * external authorization with Authorized set to "no" plus GetCodeService.
	 */
	public static void verifyToken(final Context context,final Intent intent,final String appid){
		 Runnable r = new Runnable() {
				
				@Override
				public void run() {
					 dbAdapter.open();
			    	 Cursor	 c = dbAdapter.getCont(appid);

				    if ((c != null) && (c.getCount() > 0) && (c.moveToFirst()) )
				    	  {
				    		 HashMap<String, String> map = new HashMap<String, String>();
				    		 StringBuffer body = new StringBuffer();
				    		 
				    		 String ltoken = c.getString(c.getColumnIndex(SDKDBAdapter.KEY_TOKEN));
				    		 String luid = c.getString(c.getColumnIndex(SDKDBAdapter.KEY_USERID));
				    		 
						     map.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				    		 // The stored token is appended to the body as is, without URL
				    		 // encoding.
				    		 body.append("accesstoken=" + ltoken);
				    		 LogF.d(TAG,"verifyToken,request");
				    		 RequestResult httpsResult = HttpUtil.httpsPost(context, "oapi.feixin.10086.cn/oms-oauth2",
									"/auth/oauth2/verifytoken", body.toString(), map);
				    		 LogF.d(TAG,"verifyToken,response:" + httpsResult.getStatusCode() + "=" +httpsResult.getResultInfo());
				    		 if(httpsResult.getStatusCode() == 200)
				    		 {
				    			 if (c != null) {
				    					c.close();
				    				}
				    			 dbAdapter.close();
				    			 if (mOnLoginListener != null) {
										mOnLoginListener.onSuccess(luid);
										LogF.d(TAG, "regist sucess,uid:"+luid);
										mOnLoginListener = null;
									}
				    			 
				    			 return;
				    		 }else if(httpsResult.getStatusCode() == RequestResult.NOTCONNECT){
				    			 if (c != null) {
				    					c.close();
				    				}
				    			 dbAdapter.close();
				    			 if (mOnLoginListener != null) {
				    					mOnLoginListener.onFail(httpsResult);
				    					mOnLoginListener = null;
				    				}
				    			 return;
				    		 }
				    		 else {
				    			 intent.putExtra("Authorized", "no");
					    		  // Deletes the rows of every app, so the next launch starts a
					    		  // fresh authorization.
					    		  dbAdapter.deleteTitle();
					    	  }
				    	  }
				    else
				    {
				    	 intent.putExtra("Authorized", "no");
					    		  dbAdapter.deleteTitle();
					    		  LogF.d(TAG, "can not found token,relogin");
				    	  
				    }
				    
				    if (c != null) {
						c.close();
					}
				    dbAdapter.close();
					  intent.setData(Uri.parse("http://sdk.prinofen.com.cn"));
					  intent.setAction("android.intent.action.SDK");
					  LogF.d(TAG, "lauch prinofen verify token fail");
					  context.startActivity(intent);

					  Intent serviceIntent = new Intent();
					  serviceIntent.setClass(context,GetCodeService.class);
					  LogF.d(TAG, "start receiver");
					  context.startService(serviceIntent);
						 
					
				}
			};

			new Thread(r).start();
	
	}

	/**
	 * Returns null when open fails, when no row exists, or when the stored refresh token is empty,
	 * as in the placeholder row.
	 */
	public static String getLocalRefreshToken(String appId){
		String  sToken = null;
		try
	      {
		 dbAdapter.open();
	      }catch(Exception e)
	      {
	    	  LogF.d(TAG, e.toString());
	    	  return null;
	      }
	     Cursor c = dbAdapter.getCont(appId);
	     if ((c != null) && (c.getCount() > 0) && (c.moveToFirst()) )
	   {
	    	 sToken = c.getString(c.getColumnIndex(SDKDBAdapter.KEY_REFRESH_TOKEN));	
	   }
	  
	   if (c != null) {
			c.close();
		}
	   dbAdapter.close();
	   if(sToken != null){
		   
		if (sToken.length() == 0) {
			return null;
		}
		   
	   }
		
		return sToken;
    }
	
	/**
	 * Same lookup as getLocalRefreshToken but for the user id: null on open failure, no row, or an
	 * empty value.
	 */
	public static String getLocalUid(String appId){
		String uid = null;

	    try
	      {
		 dbAdapter.open();
	      }catch(Exception e)
	      {
	    	  LogF.d(TAG, e.toString());
	    	  return null;
	      }
	   
	     Cursor c = dbAdapter.getCont(appId);
	     if ((c != null) && (c.getCount() > 0) && (c.moveToFirst()) )
	   {
	    	 uid = c.getString(c.getColumnIndex(SDKDBAdapter.KEY_USERID));
	   }
	   
	   if (c != null) {
			c.close();
		}
	   dbAdapter.close();
	   if (uid != null) {
		
		if (uid .length() == 0) {
			return null;
		}
		}
		return uid;
    }
}
