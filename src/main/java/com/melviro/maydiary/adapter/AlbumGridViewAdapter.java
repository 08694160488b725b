/*
 * Grid adapter for AlbumEntity items. Positions 0 and 1 show fixed drawables with the album name.
 * Later positions load the album's cover file from the external maydiary/images folder through
 * Universal Image Loader. Each cell keeps its ViewHolder under the layout id as the tag key. A
 * cover fades in the first time its URI finishes loading. The record of shown URIs is static, so
 * every adapter instance shares it for the life of the process.
 */
package com.melviro.maydiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melviro.maydiary.R;
import com.melviro.maydiary.view.entity.AlbumEntity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public class AlbumGridViewAdapter extends ArrayAdapter<AlbumEntity> {

	/**
	 * Shows a stub while loading, an empty image for an empty URI and an error image on failure;
	 * memory and disc caching are off, so each bind decodes the file again.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.ic_stub)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error)
	.cacheInMemory(false)
	.cacheOnDisc(false)
	.build();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();  
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String imageUrlPath = "file://"+Environment.getExternalStorageDirectory()+"/maydiary/images/";

	public AlbumGridViewAdapter(Context context, int textViewResourceId, List<AlbumEntity> objects) {
		super(context, textViewResourceId, objects);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AlbumEntity data = getItem(position);
		ViewHolder dataViewHolder;

		if(convertView!=null){
			// The holder is stored under a keyed tag, so it must be read with the same layout id
			// that setTag used below.
			dataViewHolder=(ViewHolder)convertView.getTag(R.layout.album_main_grid_item);
		}else
		{    
			dataViewHolder=new ViewHolder();
			convertView= LayoutInflater.from(getContext()).inflate(R.layout.album_main_grid_item, null);

			dataViewHolder.albumPhotoImage = (ImageView)convertView.findViewById(R.id.album_main_photo_image);
			dataViewHolder.albumKuangImage = (ImageView)convertView.findViewById(R.id.album_main_kuang_image);
			dataViewHolder.albumNameText = (TextView)convertView.findViewById(R.id.album_main_name_text);
			convertView.setTag(R.layout.album_main_grid_item, dataViewHolder);
		}

		if(position < 2){
			// A recycled cover cell drops its cover and any pending load before it shows a fixed tile.
			imageLoader.cancelDisplayTask(dataViewHolder.albumPhotoImage);
			dataViewHolder.albumPhotoImage.setImageDrawable(null);
		}
		if(position == 0){
			//添加相册按钮
			dataViewHolder.albumPhotoImage.setBackgroundResource(R.drawable.album_main_add);
			dataViewHolder.albumKuangImage.setBackgroundResource(R.drawable.album_main);
			dataViewHolder.albumNameText.setText(data.getAlbumName());
		}else if(position == 1){
			dataViewHolder.albumPhotoImage.setBackgroundResource(R.drawable.album_default_photo);
			dataViewHolder.albumKuangImage.setBackgroundResource(R.drawable.album_main);
			dataViewHolder.albumNameText.setText(data.getAlbumName());
		}else{

			//显示相册封面
			imageLoader.displayImage(imageUrlPath+data.getAlbumPhoto(), dataViewHolder.albumPhotoImage,options, animateFirstListener);
			dataViewHolder.albumKuangImage.setBackgroundResource(R.drawable.album_main);
			dataViewHolder.albumNameText.setText(data.getAlbumName());
		}

		return convertView;

	}

	/**
	 * Runs the fade-in only once per distinct URI, so re-binding a cover that has already been
	 * shown skips the animation.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Wrapped with synchronizedList for access from more than one thread; in the shown code
		 * entries are only added, one per distinct URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());  

		@Override  
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
			// A failed load passes no bitmap, so it is neither animated nor recorded, and a later
			// successful load of that URI still fades in.
			if (loadedImage != null) {  
				ImageView imageView = (ImageView) view;  
				boolean firstDisplay = !displayedImages.contains(imageUri);  
				if (firstDisplay) {  
					FadeInBitmapDisplayer.animate(imageView, 500);  
					displayedImages.add(imageUri);  
				}  
			}  
		}  
	}
	static class ViewHolder
	{
		public ImageView albumPhotoImage;
		public ImageView albumKuangImage;
		public TextView albumNameText;
	}

}
