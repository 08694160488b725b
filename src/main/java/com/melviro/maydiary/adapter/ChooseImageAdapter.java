/*
 * Lists gallery image buckets, showing each one's cover image, name and image count. It reads a
 * list of buckets passed in at construction.
 */
package com.melviro.maydiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.melviro.maydiary.R;
import com.melviro.maydiary.view.entity.ImageBucket;
import com.melviro.maydiary.view.entity.ImageItem;

import java.util.List;

@SuppressLint("InflateParams")
public class ChooseImageAdapter extends BaseAdapter {

	/**
	 * Placeholder drawables for loading, empty and failed images; no memory or disk cache.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.ic_stub)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error)
	.cacheInMemory(false)
	.cacheOnDisc(false)
	.build();
	private ImageLoadingListener animateFirstListener = new AlbumGridViewAdapter.AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater layoutInflater = null;
	private List<ImageBucket> dataList = null;

	public ChooseImageAdapter(Context c, List<ImageBucket> dataList){
		this.dataList = dataList;
		layoutInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		ImageBucket bucket = (ImageBucket)getItem(position);

		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.item_image_bucket, null);
			holder = new ViewHolder();
			holder.coverImage = (ImageView)convertView.findViewById(R.id.image);
			holder.nameText = (TextView)convertView.findViewById(R.id.name);
			holder.countText = (TextView)convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cover is the first image of the bucket, its thumbnail when the gallery has one.
		ImageItem item = bucket.imageList.get(0);
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		imageLoader.displayImage("file://" + path, holder.coverImage, options, animateFirstListener);
		holder.nameText.setText(bucket.bucketName);
		// The count is turned into a string, because setText with an int would be taken as a
		// resource id.
		holder.countText.setText(String.valueOf(bucket.count));

		return convertView;
	}

	static class ViewHolder{
		public ImageView coverImage;
		public TextView nameText;
		public TextView countText;
	}
}
