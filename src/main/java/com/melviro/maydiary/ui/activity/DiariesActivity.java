/*
 * Shows the user's diaries as a timeline list, either paged by month or limited to one day given
 * in the launching intent. onCreate reads the page type and day from the intent, builds rows
 * through getDiariesData or getTodayDiariesData and binds them to an XListView through
 * DiariesListViewAdapter. Each fetch turns Diary records from DBManager into DiariesEntity rows,
 * with a month header row inserted before each new month. Tapping a row stores its index and id
 * and opens the detail screen; onActivityResult then removes or refreshes that same row. The
 * DBManager opened in onCreate is closed in onDestroy.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.DiariesListViewAdapter;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.view.entity.DiariesEntity;
import com.melviro.maydiary.widget.xlist.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日记
 */
public class DiariesActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Pattern for the list's last-refresh label; in Android's DateFormat, kk is the hour of day
	 * counted 1 to 24.
	 */
	private static final String DATE_FORMAT = "MM-dd kk:mm:ss";

	private XListView listView;
	/**
	 * Backing list shared with the adapter; fetches append to it and detail results remove or
	 * replace entries in place, each change followed by notifyDataSetChanged so the list redraws.
	 */
	private List<DiariesEntity> diariesEntityList = new ArrayList<DiariesEntity>();
	private DiariesListViewAdapter diariesListViewAdapter;
	/**
	 * Opened in onCreate and closed in onDestroy; every query on this screen goes through it.
	 */
	private DBManager dbManager;
	/**
	 * Read once in onCreate and used to scope the paged and month-count queries.
	 */
	private String userId;
	
	// 用户选择的日记下标
	private int diaryIndex = 0;
	
	// 用户选择的日记ID
	private int clickDiaryId = 0;

	/**
	 * Read in onCreate before any row is built, since getCalendarInt and the two colour helpers
	 * branch on it.
	 */
	private int themeId = 0;
	
	/**
	 * Chooses the loading mode: Diaries pages by month, TodayDiaries shows one day, and anything
	 * else loads the first page without changing the pull flags.
	 */
	private String pageType;
	/**
	 * Day key passed to queryDiaryByCreateYMD; used only in the TodayDiaries mode.
	 */
	private String todayYmd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * 隐藏标题
		 */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The window feature was requested just before this call, as Android requires it before
		// content is set.
		setContentView(R.layout.diaries);

		TextView headerTitleText = (TextView) this
				.findViewById(R.id.header_title_text);
		headerTitleText.setText(R.string.diary_list_title);

		// 背景样式
		int imageId = SystemHelper.getHeaderImage();
		ImageView headerImage = (ImageView) this
				.findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(imageId);

		// 返回按钮样式
		int backId = SystemHelper.getbackImage();
		Button headerBackButton = (Button) this
				.findViewById(R.id.header_goback_button);
		headerBackButton.setBackgroundResource(backId);

		// 返回按钮
		headerBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});

		Button headerConfirmButton = (Button) this
				.findViewById(R.id.header_confirm_button);
		// The list screen has no confirm action, so the header's confirm button is hidden.
		headerConfirmButton.setVisibility(View.GONE);

		userId = SystemHelper.getUserId(this);
		themeId = SystemHelper.getThemeId();
		dbManager = new DBManager(this);
		
		listView = (XListView) findViewById(R.id.list);
		
		ImageView listBgImage = (ImageView) findViewById(R.id.diary_list_bg);
		// Only themes 4 to 6 swap the list background; other themes keep the layout's default.
		if (themeId == 4) {
			listBgImage.setBackgroundResource(R.drawable.timeline_bg4);
		}else if (themeId == 5) {
			listBgImage.setBackgroundResource(R.drawable.timeline_bg5);
		}else if (themeId == 6) {
			listBgImage.setBackgroundResource(R.drawable.timeline_bg6);
		}
		
		Intent intent = this.getIntent();
		pageType = intent.getStringExtra("pageType");
		todayYmd = intent.getStringExtra("todayYmd");
		
		// Both named modes turn pull-refresh off; only Diaries starts with load-more on, and
		// getDiariesData may switch it back off when the first page is short.
		if(pageType.equals("Diaries")){
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(false);
			// The fixed string is passed as lastEndYM, the bound for the first month window; later
			// pages pass the last loaded month instead.
			diariesEntityList = getDiariesData("999999");
		}else if(pageType.equals("TodayDiaries")){
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			// 从数据库中读取今天的日记记录
			diariesEntityList = getTodayDiariesData();
		}else{
			// An unknown page type loads like Diaries but leaves the pull flags as the layout set
			// them.
			diariesEntityList = getDiariesData("999999");
		}
		
		int detailColor = getDetailColor();
		int contextColor = getContextColor();
		// The adapter gets the same list object held in diariesEntityList, so later edits to it
		// appear after notifyDataSetChanged.
		diariesListViewAdapter = new DiariesListViewAdapter(this,android.R.layout.simple_expandable_list_item_1,diariesEntityList,detailColor,contextColor);
		listView.setAdapter(diariesListViewAdapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头部占用第一个位置
				diaryIndex = position-1;
				// The index stored above is reused by onActivityResult, so it must point at the
				// row that was opened.
				DiariesEntity tle = diariesEntityList.get(diaryIndex);
				clickDiaryId = tle.get_id();

				Intent intent = new Intent();
				intent.setClass(DiariesActivity.this, DiaryDetailActivity.class);
				intent.putExtra("diaryId", tle.get_id());
				// Request code 101 is what onActivityResult checks before acting on the returned
				// result.
				startActivityForResult(intent, 101);
			}
			
		});
	}
	
	// 获取从指定年月之前的日记列表
	private List<DiariesEntity> getDiariesData(String lastEndYM){
		// Builds one page: queryDiaryEndYM picks the far end of the month window from lastEndYM,
		// queryDiaryByCreateYM returns the diaries between the two bounds, and each diary becomes
		// a data row, with a header row before each new month. For createYm values A, A, B the
		// result is header A, row, row, header B, row.
		List<DiariesEntity> datas = new ArrayList<DiariesEntity>();
		String endYM = dbManager.queryDiaryEndYM(lastEndYM, userId);
		
		List<Diary> resList = new ArrayList<Diary>();
		resList = dbManager.queryDiaryByCreateYM(lastEndYM, endYM, userId);
		if (resList != null && resList.size() > 0) {
			// A page with fewer than 20 diaries is treated as the last one and switches load-more
			// off; the else branch below does the same for an empty page.
			if (resList.size() < 20) {
				listView.setPullLoadEnable(false);
			}
			
			// Empty strings never equal a real month or day, so the first diary always opens a
			// header and a timeline marker.
			String lastCreateYm = "";
			String lastCreateYmd = "";
			for (int i = 0; i < resList.size(); i++) {
				DiariesEntity diariesEntity = new DiariesEntity();
				Diary diary = resList.get(i);
				Date date = DateFormatHelper.StrToDate(diary.updateTime);

				String createYm = diary.createYm;
				String createYmd = diary.createYmd;
				// 每个月的标题项
				if (lastCreateYm.equals(createYm) == false) {
					DiariesEntity diariesEntityTag = new DiariesEntity();
					diariesEntityTag.setIsData("N");
					diariesEntityTag.setShowYM(DateFormatHelper.getYY(date) + "年" + DateFormatHelper.getMMNoZero(date) + "月");
					// The header count comes from a separate per-month query, so it covers the
					// whole month, not only the rows on this page.
					int diarySum = dbManager.queryDiarySum(createYm,userId);
					diariesEntityTag.setSumInfo(String.valueOf(diarySum) + "篇日记");
					datas.add(diariesEntityTag);
				}

				// 时间线图标
				if (lastCreateYmd.equals(createYmd) == false) {
					diariesEntity.setIsFirst("Y");
					int calendarInt = getCalendarInt();
					diariesEntity.setCalendarInt(calendarInt);
				} else {
					diariesEntity.setIsFirst("N");
				}
				// createYm on every data row is what onLoadMore reads from the last row to request
				// the next page.
				diariesEntity.setCreateYm(createYm);

				diariesEntity.setIsData("Y");
				diariesEntity.set_id(diary._id);
				// 星期
				int iWeek = DateFormatHelper.getDayOfWeek(date);
				// Values 1 to 7 map to 星期日 through 星期六; any other value falls back to 星期日.
				switch (iWeek) {
				case 1:
					diariesEntity.setShowWeek("星期日");
					break;
				case 2:
					diariesEntity.setShowWeek("星期一");
					break;
				case 3:
					diariesEntity.setShowWeek("星期二");
					break;
				case 4:
					diariesEntity.setShowWeek("星期三");
					break;
				case 5:
					diariesEntity.setShowWeek("星期四");
					break;
				case 6:
					diariesEntity.setShowWeek("星期五");
					break;
				case 7:
					diariesEntity.setShowWeek("星期六");
					break;
				default:
					diariesEntity.setShowWeek("星期日");
					break;
				}

				diariesEntity.setShowDay(DateFormatHelper.getddNoZero(date));

				String weather = diary.weather;
				// Known weather file names map to a label; null, empty or unknown names all show
				// 晴.
				if (weather == null || weather.equals("")) {
					diariesEntity.setWeatherName("晴");
				} else if (weather.equals("newweather1.png")) {
					diariesEntity.setWeatherName("晴");
				} else if (weather.equals("newweather2.png")) {
					diariesEntity.setWeatherName("多云");
				} else if (weather.equals("newweather3.png")) {
					diariesEntity.setWeatherName("阴");
				} else if (weather.equals("newweather4.png")) {
					diariesEntity.setWeatherName("雨");
				} else if (weather.equals("newweather5.png")) {
					diariesEntity.setWeatherName("雷雨");
				} else if (weather.equals("newweather6.png")) {
					diariesEntity.setWeatherName("雪");
				} else if (weather.equals("newweather7.png")) {
					diariesEntity.setWeatherName("雾霾");
				} else {
					diariesEntity.setWeatherName("晴");
				}

				diariesEntity.setShowTime(DateFormatHelper.getMM(date)
						+ "月"
						+ DateFormatHelper.getdd(date)
						+ "日"
						+ "  "
						+ DateFormatHelper.getHHmm(date));
				diariesEntity.setTagName(diary.tagName);
				diariesEntity.setContext(diary.context);

				if (diary.weather != null && diary.weather.length() > 0) {
					// The stored file name becomes a resource name, e.g. newweather1.png becomes
					// newweather1 and a-b.png becomes a_b, which is then looked up as a drawable;
					// an empty value stores 0.
					String weatherName = diary.weather.replace("-", "_").replace(".png", "");
					int weatherInt = ImageNameUtil.getDrawableId("com.melviro.maydiary", weatherName);
					diariesEntity.setWeather(weatherInt);
				} else {
					diariesEntity.setWeather(0);
				}

				// Sticker and face images follow the same name-to-drawable rule as weather.
				if (diary.sticker != null && diary.sticker.length() > 0) {
					String stickerName = diary.sticker.replace("-", "_").replace(".png", "");
					int stickerInt = ImageNameUtil.getDrawableId("com.melviro.maydiary", stickerName);
					diariesEntity.setSticker(stickerInt);
				} else {
					diariesEntity.setSticker(0);
				}

				if (diary.diaryFace != null && diary.diaryFace.length() > 0) {
					String diaryFaceName = diary.diaryFace.replace("-", "_").replace(".png", "");
					int diaryFaceInt = ImageNameUtil.getDrawableId("com.melviro.maydiary", diaryFaceName);
					diariesEntity.setDiaryFace(diaryFaceInt);
				} else {
					diariesEntity.setDiaryFace(0);
				}
				// Only the first of the comma-separated image paths is shown in the list.
				diariesEntity.setImagePath(diary.imagePath.split(",")[0]);
				diariesEntity.setSoundPath(diary.soundPath);
				
				// Updated after the checks so the next diary is compared against this one.
				lastCreateYm = createYm;
				lastCreateYmd = createYmd;
				// 每个日记对象
				datas.add(diariesEntity);
			}
		}else{
			listView.setPullLoadEnable(false);
		}
		return datas;
	}

	/**
	 * 获取时间线logo图
	 * @return
	 */
	private int getCalendarInt(){
		// Themes 1 to 6 each have a calendar icon; any other theme returns 0.
		int calendarInt = 0;
		if (themeId == 1) {
			calendarInt = R.drawable.diary_list_calendar1;
		} else if (themeId == 2) {
			calendarInt = R.drawable.diary_list_calendar2;
		} else if (themeId == 3) {
			calendarInt = R.drawable.diary_list_calendar3;
		}else if (themeId == 4) {
			calendarInt = R.drawable.diary_list_calendar4;
		}else if (themeId == 5) {
			calendarInt = R.drawable.diary_list_calendar5;
		}else if (themeId == 6) {
			calendarInt = R.drawable.diary_list_calendar6;
		}
		return calendarInt;
	}
	
	/**
	 * 获取文字颜色
	 */
	private int getContextColor(){
		// Themes 4 to 6 get their own text colour; all others share the default.
		int contextColor;
		if (themeId == 4) {
			contextColor = Color.parseColor("#529702");
		} else if (themeId == 5) {
			contextColor = Color.parseColor("#3982c2");
		} else if (themeId == 6) {
			contextColor = Color.parseColor("#cc6e72");
		}else{
			contextColor = Color.parseColor("#333333");
		}
		return contextColor;
	}
	
	/**
	 * 获取详情信息的颜色
	 */
	private int getDetailColor(){
		// Uses the same theme split as getContextColor but with separate values, so detail and
		// body text can differ.
		int detailColor;
		if (themeId == 4) {
			detailColor = Color.parseColor("#529702");
		} else if (themeId == 5) {
			detailColor = Color.parseColor("#3982c2");
		} else if (themeId == 6) {
			detailColor = Color.parseColor("#db8582");
		}else{
			detailColor = Color.parseColor("#666666");
		}
		return detailColor;
	}
	
	/**
	 * 获取今天日记列表
	 * @return
	 */
	private List<DiariesEntity> getTodayDiariesData(){
		// Same row building as getDiariesData but for the single day todayYmd; no page-size check
		// is made, since load-more is off in this mode.
		List<DiariesEntity> datas = new ArrayList<DiariesEntity>();
		String userId = SystemHelper.getUserId(this);
		List<Diary> resList = new ArrayList<Diary>();
		resList = dbManager.queryDiaryByCreateYMD(todayYmd,userId);
		if (resList != null && resList.size() > 0) {
			String lastCreateYm = "";
			String lastCreateYmd = "";
			for (int i = 0; i < resList.size(); i++) {
				DiariesEntity diariesEntity = new DiariesEntity();
				Diary diary = resList.get(i);
				Date date = DateFormatHelper.StrToDate(diary.updateTime);

				String createYm = diary.createYm;
				String createYmd = diary.createYmd;
				// 每个月的标题项
				if (lastCreateYm.equals(createYm) == false) {
					DiariesEntity diariesEntityTag = new DiariesEntity();
					diariesEntityTag.setIsData("N");
					diariesEntityTag.setShowYM(DateFormatHelper.getYY(date) + "年" + DateFormatHelper.getMMNoZero(date) + "月");
					// The header still shows the whole month's count, though only one day's
					// diaries follow it.
					int diarySum = dbManager.queryDiarySum(createYm,userId);
					diariesEntityTag.setSumInfo(String.valueOf(diarySum) + "篇日记");
					datas.add(diariesEntityTag);
				}

				// 时间线图标
				if (lastCreateYmd.equals(createYmd) == false) {
					diariesEntity.setIsFirst("Y");
					int calendarInt = getCalendarInt();
					diariesEntity.setCalendarInt(calendarInt);
				} else {
					diariesEntity.setIsFirst("N");
				}
				diariesEntity.setCreateYm(createYm);

				diariesEntity.setIsData("Y");
				diariesEntity.set_id(diary._id);
				// 星期
				int iWeek = DateFormatHelper.getDayOfWeek(date) - 1;
				// The day value is first shifted down by one, so 1 to 6 map to 星期一 to 星期六, and 7
				// or any other value maps to 星期日.
				switch (iWeek) {
				case 1:
					diariesEntity.setShowWeek("星期一");
					break;
				case 2:
					diariesEntity.setShowWeek("星期二");
					break;
				case 3:
					diariesEntity.setShowWeek("星期三");
					break;
				case 4:
					diariesEntity.setShowWeek("星期四");
					break;
				case 5:
					diariesEntity.setShowWeek("星期五");
					break;
				case 6:
					diariesEntity.setShowWeek("星期六");
					break;
				case 7:
					diariesEntity.setShowWeek("星期日");
					break;
				default:
					diariesEntity.setShowWeek("星期日");
					break;
				}

				diariesEntity.setShowDay(DateFormatHelper.getddNoZero(date));

				String weather = diary.weather;
				if (weather == null || weather.equals("")) {
					diariesEntity.setWeatherName("晴");
				} else if (weather.equals("newweather1.png")) {
					diariesEntity.setWeatherName("晴");
				} else if (weather.equals("newweather2.png")) {
					diariesEntity.setWeatherName("多云");
				} else if (weather.equals("newweather3.png")) {
					diariesEntity.setWeatherName("阴");
				} else if (weather.equals("newweather4.png")) {
					diariesEntity.setWeatherName("雨");
				} else if (weather.equals("newweather5.png")) {
					diariesEntity.setWeatherName("雷雨");
				} else if (weather.equals("newweather6.png")) {
					diariesEntity.setWeatherName("雪");
				} else if (weather.equals("newweather7.png")) {
					diariesEntity.setWeatherName("雾霾");
				} else {
					diariesEntity.setWeatherName("晴");
				}

				diariesEntity.setShowTime(DateFormatHelper.getMM(date)
						+ "月"
						+ DateFormatHelper.getdd(date)
						+ "日"
						+ "  "
						+ DateFormatHelper.getHHmm(date));
				diariesEntity.setTagName(diary.tagName);
				diariesEntity.setContext(diary.context);

				if (diary.weather != null && diary.weather.length() > 0) {
					String weatherName = diary.weather.replace("-", "_").replace(".png", "");
					int weatherInt = ImageNameUtil.getDrawableId("com.melviro.maydiary", weatherName);
					diariesEntity.setWeather(weatherInt);
				} else {
					diariesEntity.setWeather(0);
				}

				if (diary.sticker != null && diary.sticker.length() > 0) {
					String stickerName = diary.sticker.replace("-", "_").replace(".png", "");
					int stickerInt = ImageNameUtil.getDrawableId("com.melviro.maydiary", stickerName);
					diariesEntity.setSticker(stickerInt);
				} else {
					diariesEntity.setSticker(0);
				}

				if (diary.diaryFace != null && diary.diaryFace.length() > 0) {
					String diaryFaceName = diary.diaryFace.replace("-", "_").replace(".png", "");
					int diaryFaceInt = ImageNameUtil.getDrawableId("com.melviro.maydiary", diaryFaceName);
					diariesEntity.setDiaryFace(diaryFaceInt);
				} else {
					diariesEntity.setDiaryFace(0);
				}
				diariesEntity.setImagePath(diary.imagePath.split(",")[0]);
				diariesEntity.setSoundPath(diary.soundPath);
				
				lastCreateYm = createYm;
				lastCreateYmd = createYmd;
				// 每个日记对象
				datas.add(diariesEntity);
			}
		}else{
			// An empty day turns load-more off.
			listView.setPullLoadEnable(false);
		}
		return datas;
	}
	
	/**
	 * 从详情页面返回时，相应删除或更新List中的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the detail screen opened with 101 are handled; 10001 removes the
		// opened row and 10002 reloads it from the database by clickDiaryId.
		if(requestCode==101){
			if(resultCode==10001){
				// Relies on diaryIndex still holding the index of the last tapped row.
				diariesEntityList.remove(diaryIndex);
				diariesListViewAdapter.notifyDataSetChanged();
				Toast.makeText(this, "日记删除成功", Toast.LENGTH_SHORT).show();
			}else if(resultCode==10002){
				// 修改日记
				Diary d = dbManager.queryDiaryById(clickDiaryId);
				DiariesEntity newDiaryEntity = getDiaryEntity(d);
				
				// getDiaryEntity edits the entity already at diaryIndex, so this set puts the same
				// object back.
				diariesEntityList.set(diaryIndex, newDiaryEntity);
				diariesListViewAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Overwrites the display fields of the row at diaryIndex from the reloaded diary, using the
	 * same week and weather rules as getTodayDiariesData. Fields not set here, such as showDay,
	 * isFirst, calendarInt and the id, keep their earlier values.
	 */
	private DiariesEntity getDiaryEntity(Diary diary){
		DiariesEntity diariesEntity = diariesEntityList.get(diaryIndex);
		Date date = DateFormatHelper.StrToDate(diary.updateTime);
		diariesEntity.setCreateYm(diary.createYm);
		// 星期
		int iWeek = DateFormatHelper.getDayOfWeek(date) - 1;
		switch (iWeek) {
		case 1:
			diariesEntity.setShowWeek("星期一");
			break;
		case 2:
			diariesEntity.setShowWeek("星期二");
			break;
		case 3:
			diariesEntity.setShowWeek("星期三");
			break;
		case 4:
			diariesEntity.setShowWeek("星期四");
			break;
		case 5:
			diariesEntity.setShowWeek("星期五");
			break;
		case 6:
			diariesEntity.setShowWeek("星期六");
			break;
		case 7:
			diariesEntity.setShowWeek("星期日");
			break;
		default:
			diariesEntity.setShowWeek("星期日");
			break;
		}

		String weather = diary.weather;
		if (weather == null || weather.equals("")) {
			diariesEntity.setWeatherName("晴");
		} else if (weather.equals("newweather1.png")) {
			diariesEntity.setWeatherName("晴");
		} else if (weather.equals("newweather2.png")) {
			diariesEntity.setWeatherName("多云");
		} else if (weather.equals("newweather3.png")) {
			diariesEntity.setWeatherName("阴");
		} else if (weather.equals("newweather4.png")) {
			diariesEntity.setWeatherName("雨");
		} else if (weather.equals("newweather5.png")) {
			diariesEntity.setWeatherName("雷雨");
		} else if (weather.equals("newweather6.png")) {
			diariesEntity.setWeatherName("雪");
		} else if (weather.equals("newweather7.png")) {
			diariesEntity.setWeatherName("雾霾");
		} else {
			diariesEntity.setWeatherName("晴");
		}

		diariesEntity.setShowTime(DateFormatHelper.getMM(date)
				+ "月"
				+ DateFormatHelper.getdd(date)
				+ "日"
				+ "  "
				+ DateFormatHelper.getHHmm(date));
		diariesEntity.setTagName(diary.tagName);
		diariesEntity.setSoundPath(diary.soundPath);

		if (diary.weather != null && diary.weather.length() > 0) {
			String weatherName = diary.weather.replace("-", "_").replace(".png", "");
			int weatherInt = ImageNameUtil.getDrawableId("com.melviro.maydiary", weatherName);
			diariesEntity.setWeather(weatherInt);
		} else {
			diariesEntity.setWeather(0);
		}

		if (diary.sticker != null && diary.sticker.length() > 0) {
			String stickerName = diary.sticker.replace("-", "_").replace(".png", "");
			int stickerInt = ImageNameUtil.getDrawableId("com.melviro.maydiary", stickerName);
			diariesEntity.setSticker(stickerInt);
		} else {
			diariesEntity.setSticker(0);
		}

		if (diary.diaryFace != null && diary.diaryFace.length() > 0) {
			String diaryFaceName = diary.diaryFace.replace("-", "_").replace(".png", "");
			int diaryFaceInt = ImageNameUtil.getDrawableId("com.melviro.maydiary", diaryFaceName);
			diariesEntity.setDiaryFace(diaryFaceInt);
		} else {
			diariesEntity.setDiaryFace(0);
		}

		diariesEntity.setContext(diary.context);
		// Unlike the list builders, the image path is replaced only when the diary has one, so an
		// emptied path leaves the old image on the row.
		if (diary.imagePath != null && diary.imagePath.length() > 0) {
			String[] imagePath = diary.imagePath.split(",");
			if (imagePath.length > 0) {
				diariesEntity.setImagePath(imagePath[0]);
			}
		}
		return diariesEntity;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded in case the activity is destroyed before onCreate assigned the manager.
		if (dbManager != null) {
			dbManager.closeDB();
		}
	}

	/**
	 * Left empty because pull-refresh is switched off in both named page types.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Paging applies only in the Diaries mode.
		if(pageType.equals("Diaries")){
			// The last row's month becomes the next lastEndYM; the final row is a data row because
			// each header is added before its diaries.
			String lastCreateYm = diariesEntityList.get(diariesEntityList.size() -1).getCreateYm();
			List<DiariesEntity> moreList = getDiariesData(lastCreateYm);
			// An empty page ends paging by switching load-more off.
			if(moreList==null || moreList.size()==0){
				listView.setPullLoadEnable(false);
			}else{
				diariesEntityList.addAll(moreList);
				diariesListViewAdapter.notifyDataSetChanged();
				// Called for its side effect of updating the list's refresh-time label.
				getRefreshTime();
				listView.stopLoadMore();
			}
		}
	}
	
	/**
	 * Formats the current time with DATE_FORMAT, shows it on the list and returns it.
	 */
	private String getRefreshTime() {
		String refreshTime = DateFormat.format(DATE_FORMAT,
				new java.util.Date()).toString();
		listView.setRefreshTime(refreshTime);
		return refreshTime;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The action-bar home item closes the screen; other items go to the default handling.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * 返回按钮操作
	 */
	private void goback() {
		// Finishing returns to the previous screen without setting a result.
		this.finish();
	}
	
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking is paired here and in onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
