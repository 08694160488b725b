/*
 * Groups the device's gallery images into folders, one ImageBucket per bucket ID, each holding
 * ImageItems with their ID and file path. One shared instance keeps the grouped result; init must
 * be called with a Context before the first getImagesBucketList, because the query uses the
 * ContentResolver stored there.
 */
package com.melviro.maydiary.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import com.melviro.maydiary.view.entity.ImageBucket;
import com.melviro.maydiary.view.entity.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 按相册目录读取系统图库图片
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	/**
	 * A LinkedHashMap keeps buckets in the order first met; with rows sorted newest first, a
	 * bucket's place follows its most recently modified image.
	 */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		String[] columns = new String[] { Media._ID, Media.BUCKET_ID,
				Media.BUCKET_DISPLAY_NAME, Media.DATA };
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
				Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				// Column indexes follow the columns array: 0 is _ID, 1 BUCKET_ID, 2 the display
				// name, 3 the file path.
				String bucketId = cur.getString(1);
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem imageItem = new ImageItem();
				imageItem.imageId = cur.getString(0);
				imageItem.imagePath = cur.getString(3);
				bucket.imageList.add(imageItem);
				bucket.count++;
			}
			cur.close();
		}
		// Set even when the query returns null, so a later call without refresh returns an empty
		// list instead of querying again.
		hasBuildImagesBucketList = true;
	}

	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A new list each time, but the ImageBucket objects inside are the cached ones.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
