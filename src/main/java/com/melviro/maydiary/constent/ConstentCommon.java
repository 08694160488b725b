/*
 * Holds the file URL prefix of the maydiary/images folder and a server base address that the
 * maydiary.server system property can override.
 */
package com.melviro.maydiary.constent;

import android.os.Environment;

public class ConstentCommon {

	public static final String IMAGE_SD_URL_PATH = "file://" + Environment.getExternalStorageDirectory() + "/maydiary/images/";

	public static String serverAddress() {
		return System.getProperty("maydiary.server", "http://203.0.113.10/MayDiaryOnLine");
	}

}
