/*
 * Maps a drawable's resource name to its ID through reflection on R.drawable, returning 0 on any
 * failure.
 */
package com.melviro.maydiary.common;

public class ImageNameUtil {

	public static int getDrawableId(String packageName, String name) {
		try {
			return Class.forName(packageName + ".R$drawable").getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

}
