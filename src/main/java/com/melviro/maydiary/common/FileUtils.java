/*
 * Writes a bitmap as a JPEG at quality 90 into maydiary/images on external storage, the folder
 * Bimp.getBitmap reads from.
 */
package com.melviro.maydiary.common;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件帮助类
 */
public class FileUtils {
	/**
	 * 以JPEG保存图片到 maydiary/images/picName
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		if (bm == null) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(),
				"maydiary/images");
		// Creates missing folders; an existing file of the same name is overwritten, and write
		// errors are only printed.
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, picName));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
