/*
 * Searches the user's local diaries and moments, either by a typed keyword or by a tag picked from
 * a list, and shows the matches month by month. The activity swaps between two layouts:
 * showSearchView builds the input field and tag list, and showResultView builds the result list.
 * showingResult decides whether back returns to the search view or closes the screen. Results come
 * from DBManager in pages keyed by year-month, with a header row carrying the month's total
 * inserted before each month's entries. Opening an entry and returning either drops its row or
 * refreshes it, depending on the result code.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.SearchResultListViewAdapter;
import com.melviro.maydiary.adapter.SearchTagListViewAdapter;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.view.entity.DiariesEntity;
import com.melviro.maydiary.view.entity.TagEntity;
import com.melviro.maydiary.widget.xlist.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 搜索：关键字或标签，结果按月分组分页显示
 */
public class SearchActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Display names for weather icons; index i matches the file "newweather" + (i + 1) + ".png",
	 * and index 0 is the fallback.
	 */
	private static final String[] WEATHER_NAMES = { "晴", "多云", "阴", "雨", "雷雨", "雪", "雾霾" };

	/**
	 * Created in onCreate and closed in onDestroy; every query on this screen goes through it.
	 */
	private DBManager dbManager;
	private String userId;
	private int themeId;

	// 当前搜索：标签搜索时 tag 不为 null，否则按 keyword 搜索
	private String keyword;
	private String tag;

	private boolean showingResult = false;
	private XListView resultListView;
	private List<DiariesEntity> resultList = new ArrayList<DiariesEntity>();
	private SearchResultListViewAdapter resultAdapter;
	/**
	 * clickIndex is the row's position in resultList, with the list header already subtracted, and
	 * clickDiaryId is the id of the row last opened. onActivityResult needs both.
	 */
	private int clickIndex = 0;
	private int clickDiaryId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		userId = SystemHelper.getUserId(this);
		themeId = SystemHelper.getThemeId();
		dbManager = new DBManager(this);
		// The content view is set by showSearchView rather than here, because the screen swaps
		// layouts later.
		showSearchView();
	}

	private void initHeader(int titleId) {
		TextView headerTitle = (TextView) findViewById(R.id.header_title_text);
		headerTitle.setText(titleId);
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(SystemHelper.getHeaderImage());
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(SystemHelper.getbackImage());
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});
		findViewById(R.id.header_confirm_button).setVisibility(View.GONE);
	}

	private void showSearchView() {
		showingResult = false;
		// setContentView replaces the whole view tree, so the header, background and listeners are
		// set up again each time.
		setContentView(R.layout.search);
		initHeader(R.string.search_title);
		setThemeBackground((ImageView) findViewById(R.id.search_bg));

		final EditText keywordText = (EditText) findViewById(R.id.search_keyword);
		findViewById(R.id.search_page_search_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				keyword = keywordText.getText().toString();
				// Clearing tag makes getResultData run the keyword queries.
				tag = null;
				showResultView();
			}
		});

		// Tag names with their counts, read from the database each time the search view is built.
		final ArrayList<TagEntity> tags = new ArrayList<TagEntity>(dbManager.queryTagAndNum(userId));
		ListView tagListView = (ListView) findViewById(R.id.list);
		tagListView.setAdapter(new SearchTagListViewAdapter(tags, this));
		tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// keyword keeps its old value, but a non-null tag makes getResultData use the tag
				// queries.
				tag = tags.get(position).getTagName();
				showResultView();
			}
		});
	}

	private void showResultView() {
		showingResult = true;
		setContentView(R.layout.search_result);
		initHeader(R.string.search_result_title);
		setThemeBackground((ImageView) findViewById(R.id.search_result_bg));

		resultListView = (XListView) findViewById(R.id.list);
		// Load-more starts enabled and getResultData turns it off when the first page is short;
		// pull-to-refresh stays off, and onRefresh does nothing.
		resultListView.setPullLoadEnable(true);
		resultListView.setPullRefreshEnable(false);
		// The first page is requested with the start key "999999"; later pages pass the createYm
		// of the last row shown.
		resultList = getResultData("999999");
		resultAdapter = new SearchResultListViewAdapter(this, android.R.layout.simple_expandable_list_item_1,
				resultList, getDetailColor(), getContextColor());
		resultListView.setAdapter(resultAdapter);
		resultListView.setXListViewListener(this);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// XListView 的头部占第一行
				DiariesEntity entity = resultList.get(position - 1);
				// Month header rows have isData "N" and open nothing.
				if (!"Y".equals(entity.getIsData())) {
					return;
				}
				clickIndex = position - 1;
				clickDiaryId = entity.get_id();
				Intent intent = new Intent();
				// Category "10" marks a diary, opened with request code 101; any other category is
				// a moment, opened with 102. onActivityResult uses the code to pick the query that
				// reloads the row.
				if ("10".equals(entity.getCategoryId())) {
					intent.setClass(SearchActivity.this, DiaryDetailActivity.class);
					intent.putExtra("diaryId", clickDiaryId);
					startActivityForResult(intent, 101);
				} else {
					intent.setClass(SearchActivity.this, MomentDetailActivity.class);
					intent.putExtra("momentId", clickDiaryId);
					startActivityForResult(intent, 102);
				}
			}
		});
	}

	/**
	 * One page of results older than lastEndYM, with a month header row before each month; as
	 * DiariesActivity, a page shorter than 20 rows is the last one.
	 */
	private List<DiariesEntity> getResultData(String lastEndYM) {
		List<DiariesEntity> datas = new ArrayList<DiariesEntity>();
		List<Diary> resList;
		if (tag != null) {
			// Each branch first asks DBManager for an end year-month after lastEndYM, then fetches
			// the rows in that range; the tag branch filters by tag, the other by keyword.
			String endYM = dbManager.queryDiaryEndYMForTagSearch(lastEndYM, userId, tag);
			resList = dbManager.queryDiaryByCreateYMForTagSearch(lastEndYM, endYM, userId, tag);
		} else {
			String endYM = dbManager.queryDiaryEndYMForKwSearch(lastEndYM, userId, keyword);
			resList = dbManager.queryDiaryByCreateYMForKwSearch(lastEndYM, endYM, userId, keyword);
		}
		if (resList.size() < 20) {
			resultListView.setPullLoadEnable(false);
		}
		String lastCreateYm = "";
		String lastCreateYmd = "";
		for (Diary diary : resList) {
			// A header row is added whenever createYm differs from the previous row's. Rows from
			// months A, A, B become header A, A, A, header B, B. The header's count comes from a
			// separate sum query for that month, not from the rows on this page.
			if (!diary.createYm.equals(lastCreateYm)) {
				Date date = DateFormatHelper.StrToDate(diary.updateTime);
				DiariesEntity header = new DiariesEntity();
				header.setIsData("N");
				header.setShowYM(DateFormatHelper.getYY(date) + "年" + DateFormatHelper.getMMNoZero(date) + "月");
				int sum = tag != null ? dbManager.queryDiarySumForTagSearch(diary.createYm, userId, tag)
						: dbManager.queryDiarySumForKwSearch(diary.createYm, userId, keyword);
				header.setSumInfo(sum + "篇");
				datas.add(header);
			}
			DiariesEntity entity = new DiariesEntity();
			// isFirst is "Y" only on the first row of each day; lastCreateYmd starts at "" on
			// every page, so the first row of a page is always marked.
			entity.setIsFirst(diary.createYmd.equals(lastCreateYmd) ? "N" : "Y");
			entity.setCalendarInt(ImageNameUtil.getDrawableId("com.melviro.maydiary", "diary_list_calendar" + themeId));
			fillEntity(entity, diary);
			lastCreateYm = diary.createYm;
			lastCreateYmd = diary.createYmd;
			datas.add(entity);
		}
		return datas;
	}

	/**
	 * Copies one diary into a row entity; onActivityResult reuses it to refresh an edited row in
	 * place.
	 */
	private void fillEntity(DiariesEntity entity, Diary diary) {
		Date date = DateFormatHelper.StrToDate(diary.updateTime);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		entity.setIsData("Y");
		entity.set_id(diary._id);
		entity.setCreateYm(diary.createYm);
		entity.setCategoryId(diary.categoryId);
		entity.setShowWeek(DateFormatHelper.getWeek(cal));
		entity.setShowDay(DateFormatHelper.getddNoZero(date));
		entity.setShowTime(DateFormatHelper.getMM(date) + "月" + DateFormatHelper.getdd(date) + "日" + "  "
				+ DateFormatHelper.getHHmm(date));
		entity.setContext(diary.context);
		entity.setTagName(diary.tagName);
		entity.setFriend(diary.friend);
		entity.setAddressName(diary.addressName);
		entity.setSoundPath(diary.soundPath);
		// Only the first of the comma-separated image paths is shown; null gives "".
		entity.setImagePath(diary.imagePath == null ? "" : diary.imagePath.split(",")[0]);
		entity.setWeather(drawableId(diary.weather));
		entity.setSticker(drawableId(diary.sticker));
		entity.setDiaryFace(drawableId(diary.diaryFace));
		// The name stays WEATHER_NAMES[0] when diary.weather matches none of the seven files,
		// including when it is null.
		entity.setWeatherName(WEATHER_NAMES[0]);
		for (int i = 0; i < WEATHER_NAMES.length; i++) {
			if (("newweather" + (i + 1) + ".png").equals(diary.weather)) {
				entity.setWeatherName(WEATHER_NAMES[i]);
			}
		}
	}

	/**
	 * Maps a stored file name to a drawable id: "-" becomes "_" and ".png" is dropped, so
	 * "newweather2.png" becomes "newweather2". Null or empty gives 0.
	 */
	private int drawableId(String name) {
		if (name == null || name.length() == 0) {
			return 0;
		}
		return ImageNameUtil.getDrawableId("com.melviro.maydiary", name.replace("-", "_").replace(".png", ""));
	}

	/**
	 * Only themes 4 to 6 set a background here; other themes keep the layout's own background.
	 */
	private void setThemeBackground(ImageView bg) {
		if (themeId == 4) {
			bg.setBackgroundResource(R.drawable.timeline_bg4);
		} else if (themeId == 5) {
			bg.setBackgroundResource(R.drawable.timeline_bg5);
		} else if (themeId == 6) {
			bg.setBackgroundResource(R.drawable.timeline_bg6);
		}
	}

	/**
	 * Color for the entry text; themes other than 4 to 6 get "#333333".
	 */
	private int getContextColor() {
		if (themeId == 4) {
			return Color.parseColor("#529702");
		} else if (themeId == 5) {
			return Color.parseColor("#3982c2");
		} else if (themeId == 6) {
			return Color.parseColor("#cc6e72");
		}
		return Color.parseColor("#333333");
	}

	private int getDetailColor() {
		if (themeId == 4) {
			return Color.parseColor("#529702");
		} else if (themeId == 5) {
			return Color.parseColor("#3982c2");
		} else if (themeId == 6) {
			return Color.parseColor("#db8582");
		}
		return Color.parseColor("#666666");
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The next page starts after the createYm of the last row in resultList. An empty page
		// disables load-more and leaves the list as it is.
		List<DiariesEntity> moreList = getResultData(resultList.get(resultList.size() - 1).getCreateYm());
		if (moreList.size() == 0) {
			resultListView.setPullLoadEnable(false);
		} else {
			resultList.addAll(moreList);
			resultAdapter.notifyDataSetChanged();
			resultListView.stopLoadMore();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 101 && requestCode != 102) {
			return;
		}
		// 10001 removes the opened row. 10002 reloads it by id from the diary or moment table and
		// refills the same entity.
		if (resultCode == 10001) {
			resultList.remove(clickIndex);
			resultAdapter.notifyDataSetChanged();
		} else if (resultCode == 10002) {
			Diary diary = requestCode == 101 ? dbManager.queryDiaryById(clickDiaryId)
					: dbManager.queryMomentById(clickDiaryId);
			fillEntity(resultList.get(clickIndex), diary);
			resultAdapter.notifyDataSetChanged();
		}
	}

	private void goback() {
		// Back from the results rebuilds the search view instead of closing the screen.
		if (showingResult) {
			showSearchView();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		goback();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbManager != null) {
			dbManager.closeDB();
		}
	}
}
