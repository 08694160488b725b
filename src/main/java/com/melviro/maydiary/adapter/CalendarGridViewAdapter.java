/*
 * Grid adapter for a month calendar. titles holds one Date per cell, including days outside the
 * shown month. getView shows each cell's day number and the CalendarUtil lunar text, and it greys
 * out cells whose month differs from iMonthViewCurrentMonth. For in-month cells it picks a
 * background from two checks: whether the day number is in diaryArrayList, and whether the cell
 * matches calSelect. The one-argument constructor leaves titles and diaryArrayList null, so
 * callers must set both before the grid asks for items.
 */
package com.melviro.maydiary.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历的grid适配器类
 * 
 */
public class CalendarGridViewAdapter extends BaseAdapter {

	private Activity activity;
	public ArrayList<Date> titles;
	public List<Integer> diaryArrayList;
	/**
	 * Zero-based month, as Calendar.MONTH returns it; it is compared directly with each cell's
	 * Calendar.MONTH.
	 */
	public int iMonthViewCurrentMonth = 0;
	/**
	 * Captured once when the adapter is built, so "today" does not advance if the adapter outlives
	 * midnight.
	 */
	private Calendar calToday = Calendar.getInstance();//当前日期
	/**
	 * Public so the caller can change the selected day and refresh the grid to move the highlight.
	 */
	public Calendar calSelect = Calendar.getInstance();//选中日期
	
	private Resources resources = null;

	public CalendarGridViewAdapter(Activity a) {
		activity = a;
		resources = this.activity.getResources();
	}

	/**
	 * @param a
	 * @param arrays 显示的日期列表
	 * @param currentMonth 当前显示的月份
	 */
	public CalendarGridViewAdapter(Activity a, ArrayList<Date> arrays,
			int currentMonth) {
		activity = a;
		titles = arrays;
		iMonthViewCurrentMonth = currentMonth;
		resources = this.activity.getResources();
	}

	public int getCount() {
		return titles.size();
	}

	public Object getItem(int position) {
		return titles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.calendar_grid_item, null);
			holder = new ViewHolder();
			holder.calendarItemImage = (ImageView) convertView.findViewById(R.id.item_bg_image);
			holder.calendarDayText = (TextView) convertView.findViewById(R.id.calendar_day_text);
			holder.calendarChineseDayText = (TextView) convertView.findViewById(R.id.calendar_chinese_day_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new Calendar per cell keeps calToday and calSelect untouched while each date is
		// inspected.
		Date myDate = (Date) getItem(position);
		
		Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTime(myDate);
		
		int day = calCalendar.get(Calendar.DAY_OF_MONTH);

		holder.calendarDayText.setText(String.valueOf(day));
		//农历日期
		CalendarUtil calendarUtil = new CalendarUtil(calCalendar);
		holder.calendarChineseDayText.setText(calendarUtil.toString());
		//月份
		int iMonth = calCalendar.get(Calendar.MONTH);

		//本月的日期
		if(iMonth == iMonthViewCurrentMonth){
			//今日文本处理
			if(equalDate(calCalendar)){
				// Replaces the number set above only for today's cell within the shown month;
				// other months' cells keep their digits.
				holder.calendarDayText.setText("今天");
			}
			//本月农历日期字体颜色
			holder.calendarChineseDayText.setTextColor(resources.getColor(R.color.ToDayText));
			//本月日期字体颜色
			holder.calendarDayText.setTextColor(resources.getColor(R.color.Text));
		
			// Matches by day number only, and only in-month cells reach this test. Example: with
			// diaryArrayList [3, 15] and day 15 selected, cell 15 gets calendar_today_pink and
			// cell 3 gets calendar_pink.
			if(diaryArrayList.contains(day)){
				//是否选中的日期
				if(equalSelectDate(calCalendar)){
					holder.calendarItemImage.setBackgroundResource(R.drawable.calendar_today_pink);
				} else {
					holder.calendarItemImage.setBackgroundResource(R.drawable.calendar_pink);
				}
			} else {
				//是否选中的日期
				if(equalSelectDate(calCalendar)){
					holder.calendarItemImage.setBackgroundResource(R.drawable.calendar_today);
				} else {
					// Resource 0 clears the background, so a recycled cell drops a mark from its
					// earlier date.
					holder.calendarItemImage.setBackgroundResource(0);
				}
			}
			
		} else {
			//非本月农历日期字体颜色
			holder.calendarChineseDayText.setTextColor(resources.getColor(R.color.noMonth));
			//非本月日期字体颜色
			holder.calendarDayText.setTextColor(resources.getColor(R.color.noMonth));
			//非本月标记样式背景
			holder.calendarItemImage.setBackgroundResource(0);
		}
		
		return convertView;
	}


	/**
	 * 判断是否为当前日期
	 * @param ds
	 * @return
	 */
	private boolean equalDate(Calendar ds) {
		// Compares day, month and year one field at a time, so the time of day is ignored.
		if ((calToday.get(Calendar.DAY_OF_MONTH) == ds.get(Calendar.DAY_OF_MONTH))
				&& (calToday.get(Calendar.MONTH) == ds.get(Calendar.MONTH))
				&& (calToday.get(Calendar.YEAR) == ds.get(Calendar.YEAR))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Same field-by-field test as equalDate, but against the selected day in calSelect.
	 */
	private boolean equalSelectDate(Calendar ds) {
		if ((calSelect.get(Calendar.DAY_OF_MONTH) == ds.get(Calendar.DAY_OF_MONTH))
				&& (calSelect.get(Calendar.MONTH) == ds.get(Calendar.MONTH))
				&& (calSelect.get(Calendar.YEAR) == ds.get(Calendar.YEAR))) {
			return true;
		} else {
			return false;
		}
	}
	
	
	static class ViewHolder {
		public ImageView calendarItemImage;
		public TextView calendarDayText;
		public TextView calendarChineseDayText;
	}
	
}
