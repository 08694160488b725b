/*
 * Posts a name and a login token as form fields to the app server's change endpoint, adding them
 * on top of the common request parameters from SystemHelper.
 */
package com.melviro.maydiary.common;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melviro.maydiary.constent.ConstentCommon;

/**
 * @description：PCS帮助类
 */
public class PCSHelper {
	private static void postPcsInfoToServer(Context context, String token,
			String name) {
		RequestParams reqparams = SystemHelper.getCommonParams(context);
		reqparams.addBodyParameter("baiduPcs", name);
		reqparams.addBodyParameter("pcsLoginToken", token);
		reqparams.addBodyParameter("pcsRefreshToken", "");
		HttpUtils http = new HttpUtils();
		// With a null callback, this method receives no response or error back.
		http.send(HttpRequest.HttpMethod.POST, ConstentCommon.serverAddress() + "/u/user/changeBaiduPcs",
				reqparams, null);
	}
}
