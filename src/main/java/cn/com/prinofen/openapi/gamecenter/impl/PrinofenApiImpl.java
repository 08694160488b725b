/*
 * Implements the game-center API: login, a locally stored access token, token refresh, profile and
 * friend queries, sharing, invites and bill upload. The token, its expiry time and the refresh
 * token live in one database row keyed by the static app id; localValue reads that row, and
 * doInvalidToken and refreshToken write it. Network calls each start a new thread, post an XML
 * body through post() and HttpUtil.httpsPost, parse a 200 reply with a pull parser and report to
 * the listener on that thread. Share and invite calls only put extras on an Intent and pass them
 * to the companion app through handOff. The constructor must run first, because every other call
 * reads the app id and key it sets.
 */
package cn.com.prinofen.openapi.gamecenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import cn.com.prinofen.openapi.gamecenter.IPrinofenApi;
import cn.com.prinofen.openapi.gamecenter.entity.BillResult;
import cn.com.prinofen.openapi.gamecenter.entity.MultiImgShareInfo;
import cn.com.prinofen.openapi.gamecenter.entity.RelationState;
import cn.com.prinofen.openapi.gamecenter.entity.TokenTime;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetFriendsListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetFriendsPortraitListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetPortraitListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetUserInfoListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnLoginListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnLogoutListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnSendMsgToFriendsListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnShareAppToBesideListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnUploadBillListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.RefreshTokenListener;
import cn.com.prinofen.openapi.gamecenter.net.DataParser;
import cn.com.prinofen.openapi.gamecenter.net.HttpUtil;
import cn.com.prinofen.openapi.gamecenter.net.RequestResult;
import cn.com.prinofen.openapi.gamecenter.ui.loginPageAct;
import cn.com.prinofen.openapi.gamecenter.util.LogF;
import cn.com.prinofen.openapi.gamecenter.util.SDKDBAdapter;
import cn.com.prinofen.openapi.gamecenter.util.Utils;
import cn.com.prinofen.openapi.gamecenter.xml.PullFriendParser;
import cn.com.prinofen.openapi.gamecenter.xml.PullFriendPortraiParser;
import cn.com.prinofen.openapi.gamecenter.xml.PullPersonInfoParser;
import cn.com.prinofen.openapi.gamecenter.xml.PullPersonPortraitParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrinofenApiImpl implements IPrinofenApi {

	private static final String TAG = "PrinofenApiImpl";
	private static final String HOST = "oapi.feixin.10086.cn/oms-oauth2";
	/**
	 * Static, so every instance and both static getters see the values from the latest constructor
	 * call; loginSDK can also replace the key.
	 */
	private static String sAppId;
	private static String sAppKey;
	/**
	 * The application context, not the caller's, so the background threads that use it hold no
	 * Activity.
	 */
	private Context mContext;

	public PrinofenApiImpl(Context context, String appId, String appKey) {
		mContext = context.getApplicationContext();
		sAppId = appId;
		sAppKey = appKey;
		// Called only for its side effect; the returned instance is not kept.
		Utils.getInstance(mContext);
	}

	public static String getAppId() {
		return sAppId;
	}

	public static String getAppKey() {
		return sAppKey;
	}

	@Override
	public void loginSDK(Context context, String appKey, OnLoginListener listener) {
		// Replaces the key passed to the constructor; refreshToken later signs its requests with
		// this one.
		sAppKey = appKey;
		// Kept in a static field on Utils, so a second login replaces the first one's listener.
		Utils.mOnLoginListener = listener;
		// If the companion app can take the call, it is launched with the app id and this package
		// name. Otherwise the in-app login page opens with the app id as an extra.
		if (isPrinofenAppSupportCurrentApi(context)) {
			Utils.requestPrinofenLauch(context, sAppId, context.getPackageName());
			return;
		}
		Intent intent = new Intent(context, loginPageAct.class);
		intent.putExtra("appIdValue", sAppId);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// startActivity fails.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Synchronized: the data calls' threads share Utils.dbAdapter, and one's close would end another's read. */
	private static synchronized String localValue(String key) {
		String value = null;
		try {
			// If the database fails to open, the failure is logged and null is returned, the same
			// result as when no value is stored.
			Utils.dbAdapter.open();
		} catch (Exception e) {
			LogF.d(TAG, e.toString());
			return null;
		}
		// Only the first row for the app id is read.
		Cursor c = Utils.dbAdapter.getCont(sAppId);
		if ((c != null) && (c.getCount() > 0) && (c.moveToFirst())) {
			value = c.getString(c.getColumnIndex(key));
		}
		if (c != null) {
			c.close();
		}
		// Closed after every read; this pairs with the lock on the method.
		Utils.dbAdapter.close();
		// An empty string becomes null. Values cleared by doInvalidToken (written as "") therefore
		// read back as "no token".
		return value == null || value.length() == 0 ? null : value;
	}

	@Override
	public String getLocalToken() {
		// Null when there is no row, no token, or a cleared token.
		return localValue(SDKDBAdapter.KEY_TOKEN);
	}

	@Override
	public void doInvalidToken(Context context, OnLogoutListener listener) {
		try {
			Utils.dbAdapter.open();
			// Blanks the four stored fields instead of deleting the row; getLocalToken then
			// returns null.
			Utils.dbAdapter.updateCont(sAppId, "", "", "", "");
			Utils.dbAdapter.close();
		} catch (Exception e) {
			listener.onFail(error(e));
			return;
		}
		listener.onSuccess();
	}

	@Override
	public TokenTime getTokenTime(String token) {
		String local = getLocalToken();
		// Only the token that is stored now gets a time. A stale or foreign token gets null.
		if (local == null || !local.equals(token)) {
			return null;
		}
		TokenTime tokenTime = new TokenTime();
		tokenTime.setToken(local);
		// The stored time is the expiry in epoch milliseconds, as written by refreshToken.
		tokenTime.setInvalidTime(Long.valueOf(localValue(SDKDBAdapter.KEY_TIME)));
		return tokenTime;
	}

	@Override
	public void refreshToken(Context context, final RefreshTokenListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a stored refresh token, onTokenInvalid is called and no request is sent.
				String refresh = Utils.getLocalRefreshToken(sAppId);
				if (refresh == null) {
					listener.onTokenInvalid();
					return;
				}
				try {
					// The state is the current time in milliseconds. The client secret is the
					// uppercase hex of the MD5 of the app key followed by that state, so each call
					// sends a new secret. For example, with key "k" and state "12345", the MD5 of
					// "k12345" is hashed and uppercased.
					String state = String.valueOf(System.currentTimeMillis());
					MessageDigest md5 = MessageDigest.getInstance("MD5");
					md5.update((sAppKey + state).getBytes());
					String body = "grant_type=refresh_token&refresh_token=" + refresh + "&client_id=" + sAppId
							+ "&state=" + state + "&client_secret=" + Utils.bytesToHexString(md5.digest()).toUpperCase();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Content-Type", "application/x-www-form-urlencoded");
					// Sent form-encoded, unlike post(), which sends XML; the path ends in "?".
					RequestResult result = HttpUtil.httpsPost(mContext, HOST, "/auth/oauth2/token?", body, map);
					LogF.d(TAG, "refreshToken, response:" + result.getStatusCode() + "=" + result.getResultInfo());
					if (result.getStatusCode() == 200) {
						JSONObject json = new JSONObject(result.getResultInfo());
						// Expiry is now plus expires_in seconds. For example, expires_in "3600"
						// gives now + 3,600,000 ms.
						String invalidTime = String.valueOf(System.currentTimeMillis() + (Long.parseLong(json.getString("expires_in")) * 1000));
						String uid = Utils.getLocalUid(sAppId);
						Utils.dbAdapter.open();
						// Rewrites the whole row: the existing uid ("" when there is none), the
						// new access token, its expiry, and the new refresh token from the reply.
						Utils.dbAdapter.updateCont(sAppId, uid == null ? "" : uid, json.getString("access_token"), invalidTime,
								json.getString("refresh_token"));
						Utils.dbAdapter.close();
						listener.onSuccess();
					} else if (result.getStatusCode() == RequestResult.BADREQUEST || result.getStatusCode() == RequestResult.UNAUTHORIZED) {
						listener.onTokenInvalid();
					} else {
						listener.onFail(result);
					}
				} catch (Exception e) {
					// JSON errors, a missing field, a bad number and database errors all arrive
					// here as an EXCEPTION result.
					listener.onFail(error(e));
				}
			}
		}).start();
	}

	@Override
	public void getUserInfo(Context context, final OnGetUserInfoListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = getLocalToken();
				try {
					// A null result means no local token. Both that case and UNAUTHORIZED are sent
					// to onTokenInvalid.
					RequestResult result = token == null ? null : post("/api/userinfo", DataParser.creatGetFriendsParams(token));
					if (result == null || result.getStatusCode() == RequestResult.UNAUTHORIZED) {
						listener.onTokenInvalid();
					} else if (result.getStatusCode() == 200) {
						// The reply body is parsed as UTF-8 bytes. A parse error falls into the
						// catch and becomes onFail.
						listener.onSuccess(new PullPersonInfoParser().parse(stream(result)));
					} else {
						listener.onFail(result);
					}
				} catch (Exception e) {
					listener.onFail(error(e));
				}
			}
		}).start();
	}

	@Override
	public void getPortrait(Context context, String Url, final String Type, final OnGetPortraitListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = getLocalToken();
				try {
					// The requested type goes into the body along with the token; the URL argument
					// is not sent.
					RequestResult result = token == null ? null : post("/api/portrait", DataParser.creatGetPortraitParams(token, Type, "0"));
					if (result == null || result.getStatusCode() == RequestResult.UNAUTHORIZED) {
						listener.onTokenInvalid();
					} else if (result.getStatusCode() == 200) {
						listener.onSuccess(new PullPersonPortraitParser().parse(stream(result)));
					} else {
						listener.onFail(result);
					}
				} catch (Exception e) {
					listener.onFail(error(e));
				}
			}
		}).start();
	}

	@Override
	public void getFriends(Context context, final RelationState relationState, final OnGetFriendsListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = getLocalToken();
				try {
					// The enum name becomes a query parameter. For example, state_all_unknown
					// gives "?relationState=state_all_unknown".
					RequestResult result = token == null ? null : post("/api/friends?relationState=" + relationState.name(),
							DataParser.creatGetFriendsParams(token));
					if (result == null || result.getStatusCode() == RequestResult.UNAUTHORIZED) {
						listener.onTokenInvalid();
					} else if (result.getStatusCode() == 200) {
						listener.onSuccess(new PullFriendParser().parse(stream(result)));
					} else {
						listener.onFail(result);
					}
				} catch (Exception e) {
					listener.onFail(error(e));
				}
			}
		}).start();
	}

	@Override
	public void getFriends(Context context, OnGetFriendsListener listener) {
		// With no relation state given, state_all_unknown is used.
		getFriends(context, RelationState.state_all_unknown, listener);
	}

	@Override
	public void getFriendsPortrait(Context context, String appId, String appKey, final ArrayList<String> relationState,
			final OnGetFriendsPortraitListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = getLocalToken();
				try {
					RequestResult result = token == null ? null : post("/api/friendsportrait",
							DataParser.creatGetFriendsPortraitParams(token, "*/*", "0", relationState));
					if (result == null || result.getStatusCode() == RequestResult.UNAUTHORIZED) {
						listener.onTokenInvalid();
					} else if (result.getStatusCode() == 200) {
						listener.onSuccess(new PullFriendPortraiParser().parse(stream(result)));
					} else {
						listener.onFail(result);
					}
				} catch (Exception e) {
					listener.onFail(error(e));
				}
			}
		}).start();
	}

	@Override
	public boolean shareMultiImgToFriends(Context context, List<MultiImgShareInfo> info, String nickName, String text,
			boolean clickfetion) {
		ArrayList<Bundle> images = new ArrayList<Bundle>();
		// Each image becomes a Bundle with six string keys, in the list's order.
		for (MultiImgShareInfo i : info) {
			Bundle b = new Bundle();
			b.putString("imgId", i.getId());
			b.putString("imgUrl", i.getUrl());
			b.putString("imgName", i.getName());
			b.putString("imgSize", i.getSize());
			b.putString("imgThumb", i.getThumb());
			b.putString("imgDes", i.getDes());
			images.add(b);
		}
		// Returns false and starts nothing when the companion app can't take the call.
		return handOff(context, new Intent().putParcelableArrayListExtra("info", images).putExtra("nickName", nickName)
				.putExtra("text", text).putExtra("clickfetion", clickfetion));
	}

	@Override
	public boolean shareSingleImgToFriends(Context context, String nickName, String text, String name, String description,
			String source, boolean clickfetion) {
		return handOff(context, new Intent().putExtra("nickName", nickName).putExtra("text", text).putExtra("name", name)
				.putExtra("description", description).putExtra("source", source).putExtra("clickfetion", clickfetion));
	}

	@Override
	public boolean shareApptoFriends(Context context, String nickName, String text, String gameappId, String rolename,
			String description, String source, boolean clickfetion) {
		return handOff(context, new Intent().putExtra("nickName", nickName).putExtra("text", text)
				.putExtra("gameappId", gameappId).putExtra("rolename", rolename).putExtra("description", description)
				.putExtra("source", source).putExtra("clickfetion", clickfetion));
	}

	@Override
	public boolean shareAppToBeside(Context context, String content, String rolename, String name, String description,
			String source, boolean clickfetion) {
		return handOff(context, new Intent().putExtra("content", content).putExtra("rolename", rolename)
				.putExtra("name", name).putExtra("description", description).putExtra("source", source)
				.putExtra("clickfetion", clickfetion));
	}

	@Override
	public void shareAppToBesideByGame(Context context, String appId, String appKey, final String title, final String story,
			final String picUrl, String layout, String moveTitle, String moveColor, String moveCycle, String moveVel,
			String moveSpace, String freezeTime, final String content, final OnShareAppToBesideListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = getLocalToken();
				try {
					// A missing token is reported through onFailed with a TOKENINVALID result. No
					// status, UNAUTHORIZED included, gets a separate callback; every non-200 goes
					// to onFailed.
					RequestResult result = token == null ? invalid() : post("/api/sharebesides", DataParser.createShareBesides(token,
							"", "", "", "", orEmpty(title), orEmpty(content), "", orEmpty(picUrl), "", "android", "", orEmpty(story), ""));
					if (result.getStatusCode() == 200) {
						listener.onSuccess();
					} else {
						listener.onFailed(result);
					}
				} catch (Exception e) {
					listener.onFailed(error(e));
				}
			}
		}).start();
	}

	@Override
	public void sendMsgToFriendsByGame(Context context, String appId, String appKey, final String title, final String story,
			final String picUrl, String layout, String moveTitle, String moveColor, String moveCycle,
			final OnSendMsgToFriendsListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = getLocalToken();
				try {
					// picUrl and story each fill two of the builder's arguments, and the current
					// time in milliseconds fills one.
					RequestResult result = token == null ? invalid() : post("/api/sendmsg", DataParser.createSendMsgToFriends(token,
							"", orEmpty(picUrl), orEmpty(title), orEmpty(picUrl), "", orEmpty(story), orEmpty(story),
							String.valueOf(System.currentTimeMillis()), ""));
					if (result.getStatusCode() == 200) {
						listener.onSuccess();
					} else {
						listener.onFailed(result);
					}
				} catch (Exception e) {
					listener.onFailed(error(e));
				}
			}
		}).start();
	}

	@Override
	public boolean friendInvite(Context context, String mobileNo, String nickName, String localName, String url,
			String userId, String appName, boolean isFromSina) {
		return handOff(context, new Intent().putExtra("mobileNo", mobileNo).putExtra("nickName", nickName)
				.putExtra("localName", localName).putExtra("url", url).putExtra("userId", userId).putExtra("appName", appName)
				.putExtra("isFromSina", isFromSina));
	}

	@Override
	public boolean friendInviteSMS(Context context, String mobileNo, String nickName, String url, boolean isFromSina) {
		// The smsto: URI opens a message composer addressed to the number. The body is the nick
		// name, a space, then the url; for example "Ann" and "u" give "Ann u".
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobileNo));
		intent.putExtra("sms_body", nickName + " " + url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// When no app handles the intent, false is returned instead of calling startActivity.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	@Override
	public void uploadBill(Context context, final String appId, String appKey, String title, final String id,
			final ArrayList<String> prinofenId, String remark, final ArrayList<BillResult> bill, final OnUploadBillListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = getLocalToken();
				RequestResult result;
				try {
					String now = String.valueOf(System.currentTimeMillis());
					// The uid is looked up by the appId argument, not the static app id.
					String uid = Utils.getLocalUid(appId);
					// The same timestamp fills both time arguments.
					result = token == null ? invalid() : post("/api/uploadbill", DataParser.createBillParams(token, orEmpty(appId), orEmpty(id),
							now, now, uid == null ? "" : uid, prinofenId, "0", bill));
				} catch (Exception e) {
					// An exception is turned into a result here, so the failure path below still
					// runs and hands the bill back.
					result = error(e);
				}
				if (result.getStatusCode() == 200) {
					listener.onSuccess();
					return;
				}
				// On failure the bill entries are returned as a JSON array. For example, two
				// entries give "[{creditor,debtor,amount},{...}]".
				JSONArray json = new JSONArray();
				try {
					for (BillResult b : bill) {
						json.put(new JSONObject().put("creditor", b.getCreditor()).put("debtor", b.getDebtor()).put("amount", b.getAmount()));
					}
				} catch (Exception e) {
					// A JSON error is only logged; onFailed then gets the entries built before it.
					LogF.d(TAG, e.toString());
				}
				listener.onFailed(result, json.toString());
			}
		}).start();
	}

	@Override
	public boolean isPrinofenAppSupportCurrentApi(Context context) {
		Intent intent = new Intent("android.intent.action.SDK", Uri.parse("http://sdk.prinofen.com.cn"));
		// Both checks are needed: the app must be installed and must also have an activity for
		// this action and data URI.
		return Utils.isPrinofenInstalled(context) && intent.resolveActivity(context.getPackageManager()) != null;
	}

	@Override
	public boolean getFrendBill(Context context) {
		return false;
	}

	/**
	 * Hands the call's extras to the companion app, started as Utils.requestPrinofenLauch starts it; false when it is
	 * missing or can't take this call.
	 */
	private boolean handOff(Context context, Intent extras) {
		// Starts nothing and returns false unless the companion app supports the call.
		if (!isPrinofenAppSupportCurrentApi(context)) {
			return false;
		}
		// Sets the same action and data URI that isPrinofenAppSupportCurrentApi resolved, so the
		// intent reaches that activity.
		extras.setAction("android.intent.action.SDK").setData(Uri.parse("http://sdk.prinofen.com.cn"));
		// The key names are spelled exactly as the receiving app reads them.
		extras.putExtra("AppInfo", sAppId).putExtra("PakageName", context.getPackageName());
		if (!(context instanceof Activity)) {
			extras.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(extras);
		return true;
	}

	/**
	 * Sends the body as UTF-8 XML to the host plus path, and logs only the status code.
	 */
	private RequestResult post(String path, String body) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Content-Type", "text/xml; charset=utf-8");
		RequestResult result = HttpUtil.httpsPost(mContext, HOST, path, body, map);
		LogF.d(TAG, path + ", response:" + result.getStatusCode());
		return result;
	}

	private static InputStream stream(RequestResult result) throws Exception {
		// Turns the reply text back into UTF-8 bytes for the pull parsers.
		return new ByteArrayInputStream(result.getResultInfo().getBytes("UTF-8"));
	}

	private static String orEmpty(String text) {
		return text == null ? "" : text;
	}

	/**
	 * The result used when no local token exists: status TOKENINVALID, text "token invalid".
	 */
	private static RequestResult invalid() {
		RequestResult result = new RequestResult();
		result.setStatusCode(RequestResult.TOKENINVALID);
		result.setResultInfo("token invalid");
		return result;
	}

	/**
	 * Wraps an exception as a result with status EXCEPTION and the exception's text.
	 */
	private static RequestResult error(Exception e) {
		RequestResult result = new RequestResult();
		result.setStatusCode(RequestResult.EXCEPTION);
		result.setResultInfo(e.toString());
		return result;
	}
}
