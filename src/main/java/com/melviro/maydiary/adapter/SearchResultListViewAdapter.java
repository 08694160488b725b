/*
 * Binds a list of diary entries to ListView rows of two kinds. Entries whose isData is "N" become
 * non-clickable header rows with a year-month label and a summary. All other entries become full
 * diary rows with icons, weather, time, an optional photo and a calendar badge. getView picks the
 * layout for each item and reuses a recycled view only if it carries the holder for that layout;
 * otherwise it inflates a new one. Photos load asynchronously through the shared ImageLoader
 * singleton from a fixed folder on external storage, and AnimateFirstDisplayListener fades each
 * image in only the first time its URI finishes loading.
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
public class SearchResultListViewAdapter extends ArrayAdapter<DiariesEntity> {

	/**
	 * Display settings for row photos: the stub image shows while loading, the empty image for an
	 * empty URI and the error image on failure. Memory and disc caching are both off, so every
	 * bind reads the file again.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
			.cacheOnDisc(false).build();

	/**
	 * One listener instance serves every photo of this adapter, and its fade-in record lives in a
	 * static list, so adapters share it too.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private String imageUrlPath = "file://" + Environment.getExternalStorageDirectory() + "/maydiary/images/";

	/**
	 * Text color for the time and weather-name labels of diary rows.
	 */
	private int detailColor;
	/**
	 * Text color for the header labels and for the day number on diary rows.
	 */
	private int contextColor;

	/**
	 * The list goes straight to ArrayAdapter, which supplies getItem and the count; the two colors
	 * are applied only when a row view is first inflated, not when it is reused.
	 */
	public SearchResultListViewAdapter(Context context, int textViewResourceId,
			List<DiariesEntity> objects, int colorInt, int contextColorInt) {
		super(context, textViewResourceId, objects);
		detailColor = colorInt;
		contextColor = contextColorInt;
	}

	/**
	 * Returning false makes the ListView ask isEnabled for each row, which is what lets header
	 * rows be non-clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows (isData "N") are disabled and every other value is enabled, so an item with
		// "Y" is clickable; getIsData must not return null or equals throws.
		return !getItem(position).getIsData().equals("N");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DiariesEntity data = getItem(position);
		if (data.getIsData().equals("N")) {

			TagViewHolder tagViewHolder;
			// The holder is stored under the layout resource id as its key, so a recycled diary
			// row has no tag for this key and is replaced by a newly inflated header view instead
			// of being misread.
			if (convertView != null
					&& convertView.getTag(R.layout.diary_list_item_tag) != null) {
				tagViewHolder = (TagViewHolder) convertView
						.getTag(R.layout.diary_list_item_tag);
			} else {
				tagViewHolder = new TagViewHolder();

				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.diary_list_item_tag, null);
				tagViewHolder.dateView = (TextView) convertView
						.findViewById(R.id.diary_list_tag_date);
				tagViewHolder.sumView = (TextView) convertView
						.findViewById(R.id.diary_list_tag_sum);

				// Colors are set only at inflation because a reused header view keeps them.
				tagViewHolder.dateView.setTextColor(contextColor);
				tagViewHolder.sumView.setTextColor(contextColor);

				convertView.setTag(R.layout.diary_list_item_tag, tagViewHolder);
			}

			tagViewHolder.dateView.setText(data.getShowYM());
			tagViewHolder.sumView.setText(data.getSumInfo());

		} else {
			DataViewHolder dataViewHolder;
			if (convertView != null
					&& convertView.getTag(R.layout.diary_list_item) != null) {
				dataViewHolder = (DataViewHolder) convertView
						.getTag(R.layout.diary_list_item);
			} else {
				dataViewHolder = new DataViewHolder();

				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.diary_list_item, null);
				dataViewHolder.textView = (TextView) convertView
						.findViewById(R.id.diary_list_data_text);
				dataViewHolder.weekView = (TextView) convertView
						.findViewById(R.id.diary_list_calendar_week);
				dataViewHolder.dayView = (TextView) convertView
						.findViewById(R.id.diary_list_calendar_day);
				dataViewHolder.calendarView = (ImageView) convertView
						.findViewById(R.id.diary_list_calendar_img);
				dataViewHolder.faceView = (ImageView) convertView
						.findViewById(R.id.diary_list_icons_face);
				dataViewHolder.stickerView = (ImageView) convertView
						.findViewById(R.id.diary_list_icons_sticker);
				dataViewHolder.soundView = (ImageView) convertView
						.findViewById(R.id.diary_list_icons_sound);
				dataViewHolder.tagView = (ImageView) convertView
						.findViewById(R.id.diary_list_icons_tag);
				dataViewHolder.friendView = (ImageView) convertView
						.findViewById(R.id.diary_list_icons_friend);
				dataViewHolder.addressView = (ImageView) convertView
						.findViewById(R.id.diary_list_icons_address);
				dataViewHolder.weatherView = (ImageView) convertView
						.findViewById(R.id.diary_list_info_weather);
				dataViewHolder.weatherNameView = (TextView) convertView
						.findViewById(R.id.diary_list_info_weather_text);
				dataViewHolder.timeView = (TextView) convertView
						.findViewById(R.id.diary_list_info_time);
				dataViewHolder.imgView = (ImageView) convertView
						.findViewById(R.id.diary_list_img_item);

				dataViewHolder.dayView.setTextColor(contextColor);
				dataViewHolder.timeView.setTextColor(detailColor);
				dataViewHolder.weatherNameView.setTextColor(detailColor);

				convertView.setTag(R.layout.diary_list_item, dataViewHolder);
			}

			dataViewHolder.textView.setText(data.getContext());

			// A face value of 0 means none is set and shows the gray placeholder; any other value
			// is used directly as a drawable resource id.
			if (data.getDiaryFace() == 0) {

				dataViewHolder.faceView.setImageResource(R.drawable.diary_face_gray);

			} else {

				dataViewHolder.faceView.setImageResource(data.getDiaryFace());
			}

			// The sticker icon shows only for category id "10". Every branch sets visibility
			// explicitly because a recycled row may still carry the previous entry's state.
			if (data.getCategoryId()!=null&&data.getCategoryId().equals("10")) {

				dataViewHolder.stickerView.setVisibility(View.VISIBLE);
				if (data.getSticker() == 0) {

					dataViewHolder.stickerView.setImageResource(R.drawable.diary_paper_gray);

				} else {

					dataViewHolder.stickerView.setImageResource(data.getSticker());
				}

			} else {

				dataViewHolder.stickerView.setVisibility(View.GONE);
			}

			// Friend and address icons appear only when a category id exists and differs from
			// "10", so a null category hides the sticker, friend and address icons alike. Each
			// icon is colored when its field is non-empty and gray when it is null or empty.
			if (data.getCategoryId()!=null&&!data.getCategoryId().equals("10")) {
				dataViewHolder.friendView.setVisibility(View.VISIBLE);
				dataViewHolder.addressView.setVisibility(View.VISIBLE);
				if (data.getFriend() == null || data.getFriend().equals("")) {
					dataViewHolder.friendView
							.setImageResource(R.drawable.diary_friend_gray);
				} else {
					dataViewHolder.friendView
							.setImageResource(R.drawable.diary_friend);
				}
				if (data.getAddressName() == null
						|| data.getAddressName().equals("")) {
					dataViewHolder.addressView
							.setImageResource(R.drawable.diary_address_gray);
				} else {
					dataViewHolder.addressView
							.setImageResource(R.drawable.diary_address);
				}
			} else {
				dataViewHolder.friendView.setVisibility(View.GONE);
				dataViewHolder.addressView.setVisibility(View.GONE);
			}

			// Sound and tag icons are always visible; each one switches between colored and gray
			// depending on whether its path or name is non-empty.
			if (data.getSoundPath() == null || data.getSoundPath().equals("")) {
				dataViewHolder.soundView
						.setImageResource(R.drawable.diary_sound_gray);
			} else {
				dataViewHolder.soundView.setImageResource(R.drawable.diary_sound);
			}

			if (data.getTagName() == null || data.getTagName().equals("")) {
				dataViewHolder.tagView
						.setImageResource(R.drawable.diary_tag_gray);
			} else {
				dataViewHolder.tagView.setImageResource(R.drawable.diary_tag);
			}

			// Weather 0 falls back to a fixed default icon and label; otherwise the value is a
			// drawable resource id, shown with the entry's own weather name.
			if (data.getWeather() == 0) {
				dataViewHolder.weatherView
						.setImageResource(R.drawable.newweather1);
				dataViewHolder.weatherNameView.setText("晴");
			} else {
				dataViewHolder.weatherView.setImageResource(data.getWeather());
				dataViewHolder.weatherNameView.setText(data.getWeatherName());
			}

			dataViewHolder.timeView.setText(data.getShowTime());
			// A non-empty image path shows the framed photo and starts an asynchronous load. A
			// null or empty path hides the view with GONE, which also clears a photo left on a
			// recycled row.
			if (data.getImagePath()!=null&&!data.getImagePath().equals("")) {
				dataViewHolder.imgView.setVisibility(View.VISIBLE);
				dataViewHolder.imgView.setBackgroundResource(R.drawable.diary_kuang);
				imageLoader.displayImage(imageUrlPath+data.getImagePath(), dataViewHolder.imgView, options, animateFirstListener);
			}else{
				dataViewHolder.imgView.setVisibility(View.GONE);
			}
			// Only entries with isFirst "Y" show the week, day and calendar image; getIsFirst must
			// be non-null. Other rows use INVISIBLE rather than GONE so the row keeps its indent,
			// and they swap in a blank calendar drawable.
			if (data.getIsFirst().equals("Y")) {
				dataViewHolder.weekView.setVisibility(View.VISIBLE);
				dataViewHolder.dayView.setVisibility(View.VISIBLE);
				dataViewHolder.weekView.setText(data.getShowWeek());
				dataViewHolder.dayView.setText(data.getShowDay());
				dataViewHolder.calendarView.setImageResource(data.getCalendarInt());
			} else {
				dataViewHolder.weekView.setVisibility(View.INVISIBLE);
				dataViewHolder.dayView.setVisibility(View.INVISIBLE);
				dataViewHolder.calendarView.setImageResource(R.drawable.diary_list_no_calendar);
			}
		}
		return convertView;
	}

	/**
	 * Caches the child views of a diary row so that binding skips findViewById after the first
	 * inflation.
	 */
	static class DataViewHolder {
		public TextView textView;
		public TextView weekView;
		public TextView dayView;
		public ImageView calendarView;

		public ImageView faceView;
		public ImageView stickerView;
		public ImageView soundView;
		public ImageView tagView;
		public ImageView friendView;
		public ImageView addressView;
		public ImageView weatherView;
		public TextView weatherNameView;
		public TextView timeView;

		public ImageView imgView;
	}

	/**
	 * Caches the two labels of a header row.
	 */
	static class TagViewHolder {
		public TextView dateView;
		public TextView sumView;
	}
	
	/**
	 * Fades an image in on its first successful load and shows it without animation afterwards.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all instances share one record of URIs already faded in for
		 * as long as the process lives. The list only grows, and contains scans it linearly.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips both the animation and the record, so a later successful load
			// still fades in. Example: the first completion for a URI runs a 500 ms fade and
			// records the URI; a second completion for the same URI skips the fade.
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
