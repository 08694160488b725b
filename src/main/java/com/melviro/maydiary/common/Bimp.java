/*
 * Loads bitmaps scaled down by a power of two so neither side exceeds a limit: 400 pixels for
 * diary images in maydiary/images, 1000 for any other path.
 */
package com.melviro.maydiary.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 图片解码帮助类
 */
public class Bimp {
	private static Bitmap decode(String path, int max) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int i = 0;
		// i is the smallest shift that brings both sides to max or below; for 4000x3000 and max
		// 1000, i=2 gives inSampleSize 4 and a 1000x750 bitmap.
		while ((options.outWidth >> i) > max || (options.outHeight >> i) > max) {
			i++;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = (int) Math.pow(2.0D, i);
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 取本地日记图片的缩略图，文件不存在时返回null
	 */
	public static Bitmap getBitmap(String name) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/maydiary/images/" + name);
		if (!file.exists()) {
			return null;
		}
		return decode(file.getAbsolutePath(), 400);
	}

	/**
	 * 压缩相册图片，宽高均不超过1000像素
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		if (!new File(path).exists()) {
			throw new IOException("not found: " + path);
		}
		return decode(path, 1000);
	}
}
