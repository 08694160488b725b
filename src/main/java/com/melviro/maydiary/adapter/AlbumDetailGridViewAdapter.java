/*
 * Shows an album's photos in a grid, loading each image file from the app's image folder on
 * external storage. Grid cells are recycled through a ViewHolder.
 */
package com.melviro.maydiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.melviro.maydiary.R;
import com.melviro.maydiary.view.entity.AlbumDetailEntity;

import java.util.List;

@SuppressLint("InflateParams")
public class AlbumDetailGridViewAdapter extends ArrayAdapter<AlbumDetailEntity> {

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
	private String imageUrlPath = "file://"+Environment.getExternalStorageDirectory()+"/maydiary/images/";

	public AlbumDetailGridViewAdapter(Context context, int textViewResourceId, List<AlbumDetailEntity> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AlbumDetailEntity data = getItem(position);
		ViewHolder dataViewHolder;

		if(convertView!=null){
			dataViewHolder=(ViewHolder)convertView.getTag();
		}else
		{
			dataViewHolder=new ViewHolder();
			convertView= LayoutInflater.from(getContext()).inflate(R.layout.album_detail_grid_item, null);
			dataViewHolder.photoImage = (ImageView)convertView.findViewById(R.id.album_detail_photo_image);
			convertView.setTag(dataViewHolder);
		}

		// Requested on every bind, so a recycled cell swaps to the new position's image.
		imageLoader.displayImage(imageUrlPath+data.getPhotoPath(), dataViewHolder.photoImage,options, animateFirstListener);

		return convertView;
	}

	static class ViewHolder
	{
		public ImageView photoImage;
	}

}
