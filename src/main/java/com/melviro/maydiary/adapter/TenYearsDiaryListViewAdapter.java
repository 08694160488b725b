/*
 * Builds the rows of a list that mixes two kinds of entries: section rows (isData "N") showing a
 * year, week and lunar text with a write button, and diary rows showing text, time, weather and an
 * optional photo. getView picks a layout and a matching holder per row, reusing a recycled view
 * only when it carries that holder under the layout's tag key. A section's button opens a two-item
 * dialog that starts a moment or diary screen, passing a date string built from the section's
 * year, monthDay and the current time. Photos come from the shared ImageLoader and fade in only
 * the first time each URI is shown.
 */
package com.melviro.maydiary.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melviro.maydiary.R;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.ui.activity.WriteDiaryActivity;
import com.melviro.maydiary.ui.activity.WriteMomentActivity;
import com.melviro.maydiary.view.entity.TenYearsDiaryEntity;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Both layouts are inflated with a null parent, so the lint warning about that is suppressed for
 * the whole class.
 */
@SuppressLint("InflateParams")
public class TenYearsDiaryListViewAdapter extends ArrayAdapter<TenYearsDiaryEntity> {

	private Context mContext;
	/**
	 * Theme color applied once to the title-like text views when a row view is first inflated;
	 * recycled views keep the color they were given then.
	 */
	public int titleColor;
	public TenYearsDiaryListViewAdapter(Context context, int textViewResourceId,
			List<TenYearsDiaryEntity> objects,int colorInt) {
		super(context, textViewResourceId, objects);
		mContext = context;
		titleColor = colorInt;
	}

	/**
	 * Returning false tells the ListView that some rows cannot be clicked, so it consults
	 * isEnabled per position.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}
	/**
	 * Section rows are disabled; only diary rows react to list item clicks.
	 */
	public boolean isEnabled(int position) {
		return !getItem(position).getIsData().equals("N");
	}

	
	/**
	 * No memory or disk caching, so each bound row reloads its photo from the file; stub,
	 * empty-URI and failure drawables stand in until a bitmap arrives.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.ic_stub)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
	.cacheOnDisc(false).build();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Photos are stored as names relative to this folder on external storage; the file scheme
	 * prefix lets the image loader read them as URIs.
	 */
	private String imageUrlPath = "file://"+ Environment.getExternalStorageDirectory() + "/maydiary/images/";
	/**
	 * Month-day part used by writeDiary and writeMoment; it should be assigned before any
	 * section's write button is tapped.
	 */
	public String monthDay;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TenYearsDiaryEntity data = this.getItem(position);
		// Rows are split on the same "N" marker used by isEnabled.
		if(data.getIsData().equals("N")){
			// 非数据内容
			// 记录该条数据
			SectionViewHolder sectionItem;

			// 重复利用机制
			if (convertView == null
					|| convertView.getTag(R.layout.ten_years_diary_section_item_) == null) {
				sectionItem = new SectionViewHolder();

				convertView = LayoutInflater.from(this.getContext()).inflate(
						R.layout.ten_years_diary_section_item_, null);

				sectionItem.yearText = (TextView) convertView
						.findViewById(R.id.ten_years_year_text);
				sectionItem.weekText = (TextView) convertView
						.findViewById(R.id.ten_years_week_text);
				sectionItem.chineseText = (TextView) convertView
						.findViewById(R.id.ten_years_chinese_text);
				sectionItem.writeImageButton = (ImageButton) convertView
						.findViewById(R.id.ten_years_write_diary_button);
				// The holder is stored under the layout id as key, so a recycled diary row has no
				// section holder under this key and the branch above inflates a fresh section view
				// instead of casting the wrong holder.
				convertView.setTag(R.layout.ten_years_diary_section_item_, sectionItem);
				
				//加载主题颜色
				sectionItem.yearText.setTextColor(titleColor);
				sectionItem.weekText.setTextColor(titleColor);
				sectionItem.chineseText.setTextColor(titleColor);
				
			} else {
				sectionItem = (SectionViewHolder) (convertView
						.getTag(R.layout.ten_years_diary_section_item_));
			}

			// 设置文本和图片，然后返回这个view，用于ListView的显示
			sectionItem.yearText.setText(data.getYearText());
			sectionItem.weekText.setText(data.getWeekText());
			sectionItem.chineseText.setText(data.getChineseText());

			// A new listener is set on every bind so a recycled button always carries the year of
			// the row it currently shows.
			sectionItem.writeImageButton
			.setOnClickListener(new View.OnClickListener() {

				// 用来写日记
				@Override
				public void onClick(View v) {
					showWriteDialog(data.getYearText());
				}
			});
			

		}else{
			// 数据内容
			// 记录该条数据
			DataViewHolder diaryItem;

			// 重复利用机制
			if (convertView == null
					|| convertView.getTag(R.layout.ten_years_diary_list_item) == null) {
				diaryItem = new DataViewHolder();

				convertView = LayoutInflater.from(this.getContext()).inflate(
						R.layout.ten_years_diary_list_item,
						null);

				diaryItem.contextText = (TextView) convertView
						.findViewById(R.id.ten_years_context_text);
				diaryItem.timeText = (TextView) convertView
						.findViewById(R.id.ten_years_time_text);
				diaryItem.weatherText = (TextView) convertView
						.findViewById(R.id.ten_years_weather_text);
				diaryItem.weatherImage = (ImageView) convertView
						.findViewById(R.id.ten_years_weather_image);
				diaryItem.photoImage = (ImageView) convertView
						.findViewById(R.id.ten_years_photo_image);
				
				convertView.setTag(R.layout.ten_years_diary_list_item, diaryItem);
				
				//加载主题颜色
				diaryItem.timeText.setTextColor(titleColor);
				diaryItem.weatherText.setTextColor(titleColor);
				
			} else {
				diaryItem = (DataViewHolder) (convertView
						.getTag(R.layout.ten_years_diary_list_item));
			}

			// 设置文本和图片，然后返回这个view，用于ListView的显示
			if (data.getContext() != null
					&& data.getContext().length() > 0) {
				
				diaryItem.timeText.setVisibility(View.VISIBLE);
				diaryItem.weatherText.setVisibility(View.VISIBLE);
				diaryItem.weatherImage.setVisibility(View.VISIBLE);
				diaryItem.contextText.setTextColor(Color.parseColor("#333333"));
				
				// Texts up to 42 characters are shown whole; longer ones are cut to 40 plus "...",
				// e.g. a 50-character entry becomes 43 characters.
				if (data.getContext().length() > 42) {
					diaryItem.contextText.setText(data.getContext().substring(0,
							40)
							+ "...");
				} else {
					diaryItem.contextText.setText(data.getContext());
				}
				diaryItem.timeText.setText(data.getUpdateTime());
				// When a weather text exists, the weather image name has ".png" removed and is
				// looked up as a drawable by name.
				if (data.getWeatherText() != null
						&& data.getWeatherText().length() > 0) {
					diaryItem.weatherText.setText(data.getWeatherText());
					int resId = ImageNameUtil.getDrawableId("com.melviro.maydiary",
							data.getWeatherImage().replace(".png", ""));
					diaryItem.weatherImage.setImageResource(resId);
				} else {
					diaryItem.weatherText.setText("");
					// Resource 0 clears any icon left over from the row this view showed before.
					diaryItem.weatherImage.setImageResource(0);
				}
				
				// Visibility and frame are reset on each bind because a recycled view may have
				// hidden the photo for an earlier entry.
				if (data.getImagePath() != null
						&& !data.getImagePath().equals("")) {
					diaryItem.photoImage.setVisibility(View.VISIBLE);
					diaryItem.photoImage.setBackgroundResource(R.drawable.diary_kuang);
					imageLoader
					.displayImage(imageUrlPath + data.getImagePath(),
							diaryItem.photoImage, options,
							animateFirstListener);
				} else {
					diaryItem.photoImage.setVisibility(View.GONE);
				}
				
			}else{
				// 当前没有日记信息
				diaryItem.timeText.setVisibility(View.GONE);
				diaryItem.weatherText.setVisibility(View.GONE);
				diaryItem.weatherImage.setVisibility(View.GONE);
				diaryItem.photoImage.setVisibility(View.GONE);
				diaryItem.contextText.setTextColor(Color.parseColor("#999999"));
				diaryItem.contextText.setText("这一天没有留下任何记忆！");
			}

		}
		
		return convertView;
	}
	
	
	private void showWriteDialog(final String year) {
		// The order of these items must match the index checks below: 0 starts a moment, 1 starts
		// a diary.
		CharSequence[] items = { "记点滴", "写日记" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("选择操作");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int item) {
				if (item == 0) {
					writeMoment(year);
				} else if (item == 1) {
					writeDiary(year);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	
	/**
	 * 撰写日记
	 * @param year
	 */
	private void writeDiary( String year) {
		// The time is taken at tap time, not when the row was bound.
		String exactTimeString = DateFormatHelper.getSecond();
		int hour;
		int minute;
		
		Calendar cc = Calendar.getInstance();
		
		hour = cc.get(Calendar.HOUR_OF_DAY);   
	    minute = cc.get(Calendar.MINUTE);      
		// Hour and minute are not zero-padded: with year "2015", a monthDay of "05-20" and 9:05,
		// the prefix is "2015-05-20 9:5:" followed by the value from getSecond.
		String inputDate =year + "-" + monthDay +" "+ hour + ":" + minute + ":" + exactTimeString;
		Intent intent = new Intent(mContext, WriteDiaryActivity.class);
		intent.putExtra("inputDate", inputDate);
		mContext.startActivity(intent);
	}
	
	/**
	 * 记点滴
	 * @param year
	 */
	private void writeMoment(String year) {
		// Builds the same date string as writeDiary but opens the moment screen instead.
		String exactTimeString = DateFormatHelper.getSecond();
		int hour;
		int minute;
		Calendar cc = Calendar.getInstance();
		hour = cc.get(Calendar.HOUR_OF_DAY);   
	    minute = cc.get(Calendar.MINUTE);      
	    String inputDate =year + "-" + monthDay +" "+ hour + ":" + minute + ":" + exactTimeString;   
	    
		Intent intent = new Intent(mContext, WriteMomentActivity.class);
		intent.putExtra("inputDate", inputDate);
		mContext.startActivity(intent);
	}

	/**
	 * 数据类型Holder
	 */
	static class DataViewHolder {
		// 日记  正文文字
		public TextView contextText;
		// 日记   发表时间 文字 时分
		public TextView timeText;
		// 日记  天气 文字
		public TextView weatherText;
		// 日记 天气 图片
		public ImageView weatherImage;
		// 日记  配图
		public ImageView photoImage;

	}

	/**
	 * 段落类型Holder
	 */
	static class SectionViewHolder {
		// 年份
		public TextView yearText;
		// 记录（日记中）  星期信息
		public TextView weekText;
		// 农历信息
		public TextView chineseText;
		// 写入日记按钮
		public ImageButton writeImageButton;
	}
	
	
	/**
	 * The displayed-URI list is static, so all adapters share it; a URI fades in over 500 ms only
	 * the first time it loads in the process, later loads appear at once. The list only grows and
	 * is synchronized because loader callbacks may arrive on other threads.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		// 已显示过的图片，仅首次显示时淡入
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was loaded, so no animation runs and the URI is not
			// recorded.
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
