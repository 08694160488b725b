/*
 * Lists one calendar day across ten years, newest first. It runs a single query keyed on month+day
 * for the current user, then buckets the results by year in memory. The "year", "month" and "day"
 * intent extras pick the date. Each year gets a header row (isData "N") carrying weekday and
 * CalendarUtil text, followed by its diary rows. The adapter also receives a theme colour and the
 * "month-day" string.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.TenYearsDiaryListViewAdapter;
import com.melviro.maydiary.common.CalendarUtil;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.view.entity.TenYearsDiaryEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 十年今日：同一天在最近十年里的日记和点滴
 */
public class TenYearsDiaryActivity extends BaseActivity {

	/**
	 * Indexed by N minus one for a weather value "newweatherN.png", so N runs from 1 to 7.
	 */
	private static final String[] WEATHER_NAMES = { "晴", "多云", "阴", "雨", "雷雨", "雪", "雾霾" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ten_years_diary);

		TextView headerTitle = (TextView) findViewById(R.id.header_title_text);
		headerTitle.setText("十年今日");
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(SystemHelper.getHeaderImage());
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(SystemHelper.getbackImage());
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.header_confirm_button).setVisibility(View.GONE);

		Intent intent = getIntent();
		String year = intent.getStringExtra("year");
		String month = intent.getStringExtra("month");
		String day = intent.getStringExtra("day");

		DBManager dbManager = new DBManager(this);
		// month and day are joined as they arrive, so the key's format follows the caller's
		// padding: "05" and "09" give "0509".
		List<Diary> diaries = dbManager.queryTenYearsDiary(SystemHelper.getUserId(this), month + day);
		dbManager.closeDB();

		List<TenYearsDiaryEntity> rows = new ArrayList<TenYearsDiaryEntity>();
		int lastYear = Integer.parseInt(year);
		// Counts down from the given year: for year Y the sections are Y, Y-1, down to Y-9.
		for (int y = lastYear; y > lastYear - 10; y--) {
			String yearText = String.valueOf(y);
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, hence the minus one; only the date fields are set
			// here.
			cal.set(y, Integer.parseInt(month) - 1, Integer.parseInt(day));
			TenYearsDiaryEntity section = new TenYearsDiaryEntity();
			section.setIsData("N");
			section.setYearText(yearText);
			section.setWeekText(DateFormatHelper.getWeek(cal));
			section.setChineseText(new CalendarUtil(cal).toString());
			rows.add(section);

			int sectionSize = rows.size();
			for (Diary d : diaries) {
				// A diary belongs to year y when createYm starts with that year's digits; one with
				// null createYm appears in no section.
				if (d.createYm != null && d.createYm.startsWith(yearText)) {
					rows.add(getEntity(d));
				}
			}
			// 这一天没有记录时显示一行空数据
			if (rows.size() == sectionSize) {
				TenYearsDiaryEntity empty = new TenYearsDiaryEntity();
				empty.setIsData("Y");
				empty.setContext("");
				rows.add(empty);
			}
		}

		TenYearsDiaryListViewAdapter adapter = new TenYearsDiaryListViewAdapter(this,
				android.R.layout.simple_list_item_1, rows, getTitleColor(SystemHelper.getThemeId()));
		adapter.monthDay = month + "-" + day;
		ListView listView = (ListView) findViewById(R.id.ten_years_diary_list);
		listView.setAdapter(adapter);
	}

	/**
	 * Turns a Diary into a data row: the update time is cut to hour and minute, the weather text
	 * is derived from the image name, and only the first path of a comma-separated imagePath is
	 * kept.
	 */
	private TenYearsDiaryEntity getEntity(Diary d) {
		TenYearsDiaryEntity entity = new TenYearsDiaryEntity();
		entity.setIsData("Y");
		entity.set_id(d._id);
		entity.setCategory(d.categoryId);
		entity.setContext(d.context);
		entity.setUpdateTime(DateFormatHelper.getHHmm(DateFormatHelper.StrToDate(d.updateTime)));
		entity.setWeatherImage(d.weather);
		entity.setWeatherText("");
		if (d.weather != null && d.weather.startsWith("newweather")) {
			// For "newweather3.png" this leaves "3", selecting WEATHER_NAMES[2]; numbers outside 1
			// to 7 keep the text empty.
			int n = Integer.parseInt(d.weather.replace("newweather", "").replace(".png", ""));
			if (n >= 1 && n <= WEATHER_NAMES.length) {
				entity.setWeatherText(WEATHER_NAMES[n - 1]);
			}
		}
		if (d.imagePath != null && d.imagePath.length() > 0) {
			entity.setImagePath(d.imagePath.split(",")[0]);
		}
		entity.setSoundPath(d.soundPath);
		return entity;
	}

	/**
	 * Themes 4, 5 and 6 get their own colour; any other id falls back to #333333.
	 */
	private int getTitleColor(int themeId) {
		if (themeId == 4) {
			return Color.parseColor("#529702");
		} else if (themeId == 5) {
			return Color.parseColor("#3982c2");
		} else if (themeId == 6) {
			return Color.parseColor("#cc6e72");
		}
		return Color.parseColor("#333333");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
