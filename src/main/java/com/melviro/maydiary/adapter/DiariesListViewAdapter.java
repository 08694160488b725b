/*
 * Fills a diary list that mixes two row kinds from one entity type: month header rows (isData "N")
 * and diary rows. getView picks the layout per item and keeps each kind's holder under a tag keyed
 * by its layout id, so a recycled view of the other kind is detected and a fresh row is inflated.
 * Diary rows show mood, sticker, sound, tag and weather icons, a time, the text, an optional first
 * image loaded asynchronously from local storage by the shared ImageLoader, and a calendar block
 * only on the first entry of a day. Colours passed to the constructor are applied once, when a row
 * is inflated.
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
import com.melviro.maydiary.view.entity.DiariesEntity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public class DiariesListViewAdapter extends ArrayAdapter<DiariesEntity>{
	
	// 显示图片
	DisplayImageOptions options = new DisplayImageOptions.Builder()
    	.showStubImage(R.drawable.ic_stub)          	// 设置图片下载期间显示的图片
    	.showImageForEmptyUri(R.drawable.ic_empty)  // 设置图片Uri为空或是错误的时候显示的图片
    	.showImageOnFail(R.drawable.ic_error)       // 设置图片加载或解码过程中发生错误显示的图片  
		.cacheInMemory(false)                    	// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(false)                      	// 设置下载的图片是否缓存在SD卡中
		.build();                                	// 构建完成

	/**
	 * One listener per adapter, but its record of shown URIs is static, so whether an image fades
	 * in is decided across all adapters.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String imageUrlPath = "file://"+Environment.getExternalStorageDirectory()+"/maydiary/images/";
	
	/**
	 * Colour for the date and sum text of header rows and the day number of diary rows.
	 */
	private int contextColor;
	/**
	 * Colour for the time and weather-name labels of diary rows.
	 */
	private int detailColor;
	
	public DiariesListViewAdapter(Context context, int textViewResourceId,List<DiariesEntity> diariesList, int colorInt, int contextColorInt) {
		super(context, textViewResourceId,diariesList);
		detailColor = colorInt;
		contextColor = contextColorInt;
	}
	
	/**
	 *  使此adapter中的item都不可点击
	 *  
	 *  @return 是否所有的list中的item都可以点击,false为都不可以
	 */
	public boolean areAllItemsEnabled() {   
        return false;   
    }
	
	/**
	 *  使adapter中指定的item不可点击
	 *  
	 *  @return 是否所有指定的item都可以点击,false为都不可以
	 */
	@Override  
    public boolean isEnabled(int position) {   
        
	   	// Header rows (isData "N") report disabled so they cannot be clicked; isData must be
	   	// non-null, as equals is called on it here and in getView.
	   	DiariesEntity data = getItem(position);
        if(data.getIsData().equals("N"))
        	return false;
        else
        	return true;
    } 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DiariesEntity data = getItem(position);	    
		
		if(data.getIsData().equals("N")){				
			View view;
			TagViewHolder tagViewHolder;
			// Tags are keyed by layout id, so a recycled diary row has no value under this key and
			// a header row is inflated instead of casting the wrong holder.
			if (convertView == null || convertView.getTag(R.layout.diary_list_item_tag) == null) {
				tagViewHolder = new TagViewHolder();
				view = LayoutInflater.from(getContext()).inflate(R.layout.diary_list_item_tag, null);
				tagViewHolder.dateView= (TextView) view.findViewById(R.id.diary_list_tag_date);
				tagViewHolder.sumView = (TextView) view.findViewById(R.id.diary_list_tag_sum);
				
				// Colours are set only at inflation; they are fixed for the adapter's lifetime, so
				// recycled rows keep the right ones.
				tagViewHolder.dateView.setTextColor(contextColor);
				tagViewHolder.sumView.setTextColor(contextColor);
				
				view.setTag(R.layout.diary_list_item_tag,tagViewHolder); 
			} else {
				view = convertView;
				tagViewHolder = (TagViewHolder) view.getTag(R.layout.diary_list_item_tag);
			}
			
			tagViewHolder.dateView.setText(data.getShowYM());
			tagViewHolder.sumView.setText(data.getSumInfo());				
			return view;
		}else{
			View view;
			DataViewHolder dataViewHolder;
			// Same keyed-tag check as the header branch: a recycled header row has nothing under
			// this key, so a diary row is inflated.
			if (convertView == null || convertView.getTag(R.layout.diary_list_item) == null) {
				dataViewHolder = new DataViewHolder();
				view = LayoutInflater.from(getContext()).inflate(R.layout.diary_list_item, null);
				dataViewHolder.textView = (TextView) view.findViewById(R.id.diary_list_data_text);
				dataViewHolder.weekView = (TextView) view.findViewById(R.id.diary_list_calendar_week);
				dataViewHolder.dayView = (TextView) view.findViewById(R.id.diary_list_calendar_day);
				dataViewHolder.calendarView = (ImageView) view.findViewById(R.id.diary_list_calendar_img);
				dataViewHolder.faceView = (ImageView) view.findViewById(R.id.diary_list_icons_face);
				dataViewHolder.stickerView = (ImageView) view.findViewById(R.id.diary_list_icons_sticker);
				dataViewHolder.stickerView.setVisibility(View.VISIBLE);
				dataViewHolder.soundView = (ImageView) view.findViewById(R.id.diary_list_icons_sound);
				dataViewHolder.tagView = (ImageView) view.findViewById(R.id.diary_list_icons_tag);
				dataViewHolder.weatherView = (ImageView) view.findViewById(R.id.diary_list_info_weather);
				dataViewHolder.weatherNameView = (TextView) view.findViewById(R.id.diary_list_info_weather_text);
				dataViewHolder.timeView = (TextView) view.findViewById(R.id.diary_list_info_time);
				dataViewHolder.imgView = (ImageView) view.findViewById(R.id.diary_list_img_item);
				
				dataViewHolder.dayView.setTextColor(contextColor);//设置日期字体颜色
				
				dataViewHolder.timeView.setTextColor(detailColor);//设置文字信息的颜色
				dataViewHolder.weatherNameView.setTextColor(detailColor);
				
				view.setTag(R.layout.diary_list_item, dataViewHolder); 
			} else {
				view = convertView;
				dataViewHolder = (DataViewHolder) view.getTag(R.layout.diary_list_item);
			}
			
			dataViewHolder.textView.setText(data.getContext());
			
			//设置日记心情
			if(data.getDiaryFace() == 0)
				dataViewHolder.faceView.setImageResource(R.drawable.diary_face_gray);
			else
				dataViewHolder.faceView.setImageResource(data.getDiaryFace());
			
			//设置贴纸
			if(data.getSticker() == 0)
				dataViewHolder.stickerView.setImageResource(R.drawable.diary_paper_gray);
			else
				dataViewHolder.stickerView.setImageResource(data.getSticker());
			
			// A null or empty sound path shows the gray sound icon; the tag name below is checked
			// the same way.
			if(data.getSoundPath() == null || data.getSoundPath().equals(""))
				dataViewHolder.soundView.setImageResource(R.drawable.diary_sound_gray);
			else
				dataViewHolder.soundView.setImageResource(R.drawable.diary_sound);
			
			if(data.getTagName() == null || data.getTagName().equals(""))
				dataViewHolder.tagView.setImageResource(R.drawable.diary_tag_gray);
			else
				dataViewHolder.tagView.setImageResource(R.drawable.diary_tag);
			
			// Weather 0 falls back to the first weather icon with the label 晴, so a recycled row
			// never keeps the previous entry's weather.
			if(data.getWeather() == 0){
				dataViewHolder.weatherView.setImageResource(R.drawable.newweather1);
				dataViewHolder.weatherNameView.setText("晴");
			}else{
				dataViewHolder.weatherView.setImageResource(data.getWeather());
				dataViewHolder.weatherNameView.setText(data.getWeatherName());
			}
			
			dataViewHolder.timeView.setText(data.getShowTime());
			
			// Visibility is set in both branches because a recycled row may still show the
			// previous entry's image.
			if(data.getImagePath() == null || data.getImagePath().equals("")){
				dataViewHolder.imgView.setVisibility(View.GONE);
			}
			else{
				dataViewHolder.imgView.setVisibility(View.VISIBLE);
				dataViewHolder.imgView.setBackgroundResource(R.drawable.diary_kuang);
				// Loads asynchronously into the view; the listener fades the bitmap in only the
				// first time its URI is shown.
				imageLoader.displayImage(imageUrlPath + data.getImagePath(), dataViewHolder.imgView, options, animateFirstListener);
			}
			
			// Only the first diary of a day ("Y") shows its week and day; other rows hide them
			// with INVISIBLE, which keeps their space in the layout, and show a blank calendar
			// image.
			if(data.getIsFirst().equals("Y")){
				dataViewHolder.weekView.setVisibility(View.VISIBLE);
				dataViewHolder.dayView.setVisibility(View.VISIBLE);
				dataViewHolder.weekView.setText(data.getShowWeek());
				dataViewHolder.dayView.setText(data.getShowDay());
				dataViewHolder.calendarView.setImageResource(data.getCalendarInt());
			}else{
				dataViewHolder.weekView.setVisibility(View.INVISIBLE);
				dataViewHolder.dayView.setVisibility(View.INVISIBLE);
				dataViewHolder.calendarView.setImageResource(R.drawable.diary_list_no_calendar);
			}
			
			return view;
		}
	}
	
	
	/**
	 *  日记静态类
	 */
	static class DataViewHolder { 
		public ImageView calendarView;//日历组件
        public TextView weekView;
        public TextView dayView;
        public ImageView faceView;//心情
        public ImageView stickerView;//贴纸
        public ImageView soundView;//语音图标
        public ImageView tagView;//标签图标
        public ImageView weatherView;//天气图标
        public TextView weatherNameView;//天气名字
        public TextView timeView;//时间
        public TextView textView;//日记正文
        public ImageView imgView;//首张图片展示
    }
	
	/**
	 *  标签元数据静态类
	 */
	static class TagViewHolder { 
        public TextView dateView;
        public TextView sumView;
    }
	
	/**
	 *  图片动画监听静态类
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Shared by every listener instance and synchronized, as load callbacks may come from
		 * several images at once; it holds each URI already faded in.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap has nothing to animate. The first completion for a URI fades the view
			// in over 500 ms and records the URI, so later loads of the same image appear without
			// animation.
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
}
