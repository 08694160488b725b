/*
 * Shows a month grid of dates for the diary, plus a list of actions for the selected day. onCreate
 * reads today's date into currentYear, currentMonth and currentDay, queries the database for that
 * month's diary list and builds the 42-day grid through getDates. The previous and next arrows
 * shift currentMonthCount and call updateCalendar, which works out the shown month from today plus
 * that offset and refreshes the grid adapter in place. Tapping a day in the shown month moves the
 * selection, and the action list opens screens for the selected day; the diary and moment screens
 * refresh the grid when they return RESULT_OK.
 */
package com.melviro.maydiary.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.CalendarGridViewAdapter;
import com.melviro.maydiary.adapter.CalendarListViewAdapter;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarActivity extends Activity{
	// 日历按钮
	private ImageView mPreMonthImg;
	private ImageView mNextMonthImg;
	private TextView  mYearMonthText;
	// 用来记录按了几下
	private int	currentMonthCount		= 0;
	
	// 表格中的内容
	private ArrayList<Date>	titles	   = new ArrayList<Date>();
	
	// 控件的显示
	private GridView		 currentGridView;
	private ListView	 currentListView;
	private CalendarListViewAdapter currentListAdapter;
	private CalendarGridViewAdapter currentGridAdapter;
	
	/**
	 * Selected date; currentMonth is 1-based (1..12), unlike Calendar.MONTH, so it is converted
	 * with +1 or -1 wherever it meets a Calendar.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	
	/**
	 * Opened in onCreate, used by every month query, and closed in onDestroy.
	 */
	private DBManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		setContentView(R.layout.calendar_main);
		
		TextView tv = (TextView) findViewById(R.id.header_title_text);	
		tv.setText(R.string.calendar_title);
		
		int headerImage = SystemHelper.getHeaderImage();	
		ImageView headerImageV = (ImageView) findViewById(R.id.header_bg_image);
		headerImageV.setBackgroundResource(headerImage);
		
		int backImage = SystemHelper.getbackImage();
		Button goback= (Button) findViewById(R.id.header_goback_button);
		goback.setBackgroundResource(backImage);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		Button confirmBtn= (Button) findViewById(R.id.header_confirm_button);
		confirmBtn.setVisibility(View.GONE);
						
		// 滑动图片
		mPreMonthImg = (ImageView) this.findViewById(R.id.left_img);
		mPreMonthImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only currentMonthCount decides which month updateCalendar shows. currentMonth is
				// stepped alongside it, wrapping 1 to 12, so grid taps can compare against it, and
				// updateCalendar sets the year.
				currentMonthCount--;
				if (currentMonth == 1)
					currentMonth = 12;
				else
					currentMonth--;
				
				
				updateCalendar();
			}
		});
		
		mNextMonthImg = (ImageView) this.findViewById(R.id.right_img);
		mNextMonthImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the previous-month handler: 12 wraps to 1, and updateCalendar moves the
				// year.
				currentMonthCount++;
				if (currentMonth == 12)
					currentMonth = 1;
				else
					currentMonth++;
			
				
				updateCalendar();
			}
		});
		
		// Today's fields are read from cStartD before getDates, which moves it to the start of the
		// grid.
		Calendar cStartD = Calendar.getInstance();
		currentYear = cStartD.get(Calendar.YEAR);
		currentMonth = cStartD.get(Calendar.MONTH) + 1;
		currentDay = cStartD.get(Calendar.DAY_OF_MONTH);
		
		mYearMonthText = (TextView)findViewById(R.id.day_message);
		mYearMonthText.setText(currentYear + "年" + currentMonth + "月");
		
		//获取日记Id
		String userId = SystemHelper.getUserId(this);
		manager = new DBManager(this);
		// The query key is the year followed by the two-digit month from getMonthStr, so month 3
		// gives a key ending in "03".
		List<Integer> array = manager.queryDiaryByYM(currentYear+getMonthStr(currentMonth),userId);
		titles = getDates(cStartD);
		currentGridView = (GridView)findViewById(R.id.calendar_gridview);
		// The adapter takes a 0-based month so it can match Calendar.MONTH of each grid date.
		currentGridAdapter = new CalendarGridViewAdapter(this, titles, currentMonth - 1);
		currentGridAdapter.diaryArrayList = array;
		currentGridView.setAdapter(currentGridAdapter);
		
		currentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 取得点击的日期
				Calendar cur = Calendar.getInstance();
				cur.setTime(titles.get(position));
				// 取出当前的月份
				int selectMonth = cur.get(Calendar.MONTH);
				// Cells from the neighbouring months' days in the first and last rows are ignored,
				// so the selection stays inside the shown month and currentMonthCount stays in
				// step with it.
				if (selectMonth == currentMonth - 1) {
					currentYear = cur.get(Calendar.YEAR);
					currentMonth = cur.get(Calendar.MONTH) + 1;
					currentDay = cur.get(Calendar.DAY_OF_MONTH);
				
					// The list header gets the unpadded year-month-day text from getYYYYMMDD.
					currentListAdapter.currYearMonthDay = getYYYYMMDD(cur);
					currentListAdapter.notifyDataSetChanged();
				
					currentGridAdapter.calSelect = cur;				
					currentGridAdapter.notifyDataSetChanged();
				} 
			}
		});
		
		// The initial list text pads the month but not the day; later taps use getYYYYMMDD, which
		// pads neither.
		String yearMonthDay = currentYear +"年"+ getMonthStr(currentMonth) +"月"+ currentDay +"日";
		currentListView = (ListView)findViewById(R.id.calendar_listview);
		currentListAdapter = new CalendarListViewAdapter(this, yearMonthDay);
		currentListView.setAdapter(currentListAdapter);
		currentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 writes a diary, 1 a moment, and 2 opens the ten-year view; other
				// positions do nothing. Request codes 101 to 103 are matched in onActivityResult.
				if(position == 0){
					Calendar cc = Calendar.getInstance();
					// inputDate joins the selected date with the current clock time, all unpadded;
					// for example, month 3, day 5 at 9:07:03 gives the year followed by "-3-5
					// 9:7:3".
					String inputDate = currentYear+"-"+currentMonth+"-"+currentDay+" " +( cc.get(Calendar.HOUR_OF_DAY) )+":"+( cc.get(Calendar.MINUTE))+":"+( cc.get(Calendar.SECOND));
					Intent addScreen = new Intent(CalendarActivity.this, WriteDiaryActivity.class);
					addScreen.putExtra("inputDate", inputDate);
					startActivityForResult(addScreen,101);		
				}else if(position ==1){
					Calendar cc = Calendar.getInstance();
					String inputDate = currentYear+"-"+currentMonth+"-"+currentDay+" " +( cc.get(Calendar.HOUR_OF_DAY) )+":"+( cc.get(Calendar.MINUTE))+":"+( cc.get(Calendar.SECOND));
					Intent addScreen = new Intent(CalendarActivity.this, WriteMomentActivity.class);
					addScreen.putExtra("inputDate", inputDate);
					startActivityForResult(addScreen,102);		
				}
				else if(position ==2){
					Intent addScreen = new Intent(CalendarActivity.this, TenYearsDiaryActivity.class);
					// The ten-year view gets the date parts as separate strings, with month and
					// day padded to two digits.
					addScreen.putExtra("year", currentYear+"");
					addScreen.putExtra("month", getMonthStr(currentMonth));
					addScreen.putExtra("day", getDayStr(currentDay));
					startActivityForResult(addScreen, 103);
				}
			}	
		});	
	}
	
	/**
	 * 更新日历
	 */
	private void updateCalendar() {
	
		// The shown month is rebuilt from today plus the offset each time, not from the month
		// shown before; an offset of -2 in January gives November of the year before.
		Calendar tempSelected = Calendar.getInstance();
        if(currentMonthCount!=0)
		  tempSelected.add(Calendar.MONTH,currentMonthCount);

		int calMonth = tempSelected.get(Calendar.MONTH) + 1;
		// The shown month's year, and the chosen day within that month's length.
		currentYear = tempSelected.get(Calendar.YEAR);
		// For example, day 31 selected before moving to a 30-day month becomes 30.
		currentDay = Math.min(currentDay, tempSelected.getActualMaximum(Calendar.DAY_OF_MONTH));

		mYearMonthText.setText(tempSelected.get(Calendar.YEAR)+"年"+calMonth+"月");
		
		String userId = SystemHelper.getUserId(this);
		List<Integer> array = manager.queryDiaryByYM(tempSelected.get(Calendar.YEAR)+getMonthStr(calMonth),userId);
		// getDates moves tempSelected, so every field above is read from it first.
		titles = getDates(tempSelected);
		
		// The same adapter is updated and redrawn. The grid click listener reads the activity's
		// titles, reassigned just above, so both use the same 42 dates.
		currentGridAdapter.iMonthViewCurrentMonth = calMonth - 1;
		currentGridAdapter.diaryArrayList = array;
		currentGridAdapter.titles = titles;
		currentGridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 格式化月份，小于10，则加前缀“0”，
	 */
	private String getMonthStr(int month) {
		// Pads 1..9 to two digits: 3 gives "03" and 11 gives "11".
		String mStr = "";
		if (month < 10) {
			mStr = "0" + month;
		} else {
			mStr = "" + month;
		}
		return mStr;
	}
	
	/**
	 * 格式化几日，小于10，则加前缀“0”，
	 */
	private String getDayStr(int day) {
		// Same padding as getMonthStr, applied to the day of the month.
		String mStr = "";
		if (day < 10) {
			mStr = "0" + day;
		} else {
			mStr = "" + day;
		}
		return mStr;
	}
	
	/**
	 * 取得几年几月几日
	 */
	private String getYYYYMMDD(Calendar start) {
		// Calendar.MONTH is 0-based, so 1 is added; no part is padded.
		int month = start.get(Calendar.MONTH) + 1;
		return start.get(Calendar.YEAR) + "年" + month+"月"+start.get(Calendar.DAY_OF_MONTH)+"日";
	}
	
	/**
	 * 取得当前月的日期
	 */
	private ArrayList<Date> getDates(Calendar calStartDate) {
		// 日历表格共6周42天
		//  开始日
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);

		// 获得周一的开始日期
		int iDay = 0;
		// The caller's Calendar is changed in place: it is set to the 1st above and ends one day
		// past the grid's last cell.
		int iFirstDayOfWeek  = Calendar.MONDAY;
		// 计算1号距本周第一天的天数
		if(iFirstDayOfWeek == Calendar.MONDAY) {
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so iDay is the distance from Monday to
			// the 1st: Monday gives 0, Wednesday 2, and Sunday, which comes out as -1, becomes 6.
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 2;
			if(iDay < 0) {
				iDay = 6;
			}
		} 
	     
		// 如果是星期天，也一样
		if(iFirstDayOfWeek  == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 1;
			if(iDay < 0) {
				iDay = 6;
			}
		} 

		// This steps back to the Monday on or before the 1st, and the next line steps one more
		// day, so the first cell is the Sunday before that Monday; a 1st on a Wednesday starts the
		// grid 3 days earlier.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
		// 一个月开始的时候安排前一个月的
		calStartDate.add(Calendar.DAY_OF_MONTH, -1);
	
		ArrayList<Date> alArrayList = new ArrayList<Date>();
		// There are always 42 cells, six rows of seven, one day apart.
		for (int i = 1; i <= 42; i++) {
			alArrayList.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}
		return alArrayList;
	}
	
	  @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Only the diary and moment screens trigger a refresh, and only on RESULT_OK; the
		  // ten-year view's result (103) is ignored.
		  if (requestCode == 101) {
				// 点击创建日记后，返回操作
				if (resultCode == RESULT_OK) {
					updateCalendar();
				}
			}else if(requestCode == 102){
				if (resultCode == RESULT_OK) {
					updateCalendar();
				}
			}
	    }
	    
	    
	    private void goback(){
			this.finish();
		}
	    
	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean flag=true;
			switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
			default:
				flag=super.onOptionsItemSelected(item);
				break;
			}
			return flag;
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Reports the screen's resume and pause to the Umeng analytics agent; the two calls
			// are paired across onResume and onPause.
			MobclickAgent.onResume(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// manager is assigned in onCreate; the null check covers a destroy that happens before
			// that assignment.
			if(manager != null){
				manager.closeDB();
			}
		}
	
}
