/*
 * Fixed three-row action list for one chosen day. Rows 0 and 1 show "于" followed by
 * currYearMonthDay. Row 2 shows "每年的" followed by the part of currYearMonthDay after the year. The
 * icon and title of each row are chosen by position in getView; menuList only supplies the count
 * and getItem.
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

import com.melviro.maydiary.R;

@SuppressLint("InflateParams")
public class CalendarListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater = null;  
	private String[] menuList = {"写日记","记点滴","十年今日"};
	/**
	 * Must contain "年" for row 2 to build its text; rows 0 and 1 use it unchanged.
	 */
	public String currYearMonthDay;

	public CalendarListViewAdapter(Context c,String ymd){
		currYearMonthDay = ymd;
		layoutInflater = LayoutInflater.from(c);  
	}

	@Override
	public int getCount() {
		return menuList.length;
	}

	@Override
	public Object getItem(int position) {
		return menuList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// One inflation per new row; recycled rows reuse the holder stored in the tag.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.calendar_list_item, null);
			holder = new ViewHolder();
			holder.iconImage = (ImageView) convertView.findViewById(R.id.icon_image);
			holder.titleText = (TextView) convertView.findViewById(R.id.calendar_title_text);
			holder.detailText = (TextView) convertView.findViewById(R.id.calendar_detail_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every branch sets the icon, the title and the detail, so a recycled row keeps nothing
		// from its earlier position.
		if(position == 0){
			holder.iconImage.setBackgroundResource(R.drawable.calendar_diary);
			holder.titleText.setText("写日记");
			holder.detailText.setText("于"+currYearMonthDay);
		} else if(position == 1){
			holder.iconImage.setBackgroundResource(R.drawable.calendar_moment);
			holder.titleText.setText("记点滴");
			holder.detailText.setText("于"+currYearMonthDay);
		} else {
			holder.iconImage.setBackgroundResource(R.drawable.calendar_ten);
			holder.titleText.setText("十年今日");
			// Example: "2024年3月5日" splits into ["2024", "3月5日"], giving "每年的3月5日". With no "年" in
			// the text, parts[1] throws.
			String[] parts = currYearMonthDay.split("年");
			holder.detailText.setText("每年的"+parts[1]);
		}
		
		return convertView;
	}

	static class ViewHolder{
		public ImageView iconImage;
		public TextView titleText;
		public TextView detailText;
	}
}
