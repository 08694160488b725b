// Stand-in for the Umeng analytics agent: no statistics are collected, no online config is fetched.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onKillProcess(Context context) {
	}

	/**
	 * Always empty here; Umeng returns the fetched online value.
	 */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
