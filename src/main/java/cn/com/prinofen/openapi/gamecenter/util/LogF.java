/*
 * Forwards debug messages to Android's Log.d under the given tag.
 */
package cn.com.prinofen.openapi.gamecenter.util;

import android.util.Log;

public class LogF {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
