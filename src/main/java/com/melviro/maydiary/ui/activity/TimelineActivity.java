/*
 * Shows the current user's diary entries as a paged timeline in an XListView, with a date tag row
 * inserted wherever an entry's creation day differs from the previous entry's. onCreate reads the
 * theme and user id from SystemHelper, opens a DBManager and loads the first page through
 * getTimelineData, whose list is passed to TimelineListViewAdapter; onLoadMore appends later pages
 * keyed on the last row's createYmd. Tapping a row starts a detail activity for result, saving the
 * row index and id in diaryIndex and clickDiaryId so onActivityResult can remove that row or
 * rebuild it through getDiaryEntity. Theme-dependent drawables and colors come from small lookup
 * methods keyed on themeId, and the database is closed in onDestroy.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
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
import com.melviro.maydiary.adapter.TimelineListViewAdapter;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.view.entity.TimelineEntity;
import com.melviro.maydiary.widget.xlist.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimelineActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Pattern for the refresh-time label set in getRefreshTime: month, day and time of day, with
	 * no year.
	 */
	private static final String DATE_FORMAT = "MM-dd kk:mm:ss";
	/**
	 * Rows backing the list, with date tags and entry rows interleaved in display order; it is
	 * assigned in onCreate, then appended to, removed from or changed in place, and indexed by
	 * diaryIndex.
	 */
	private List<TimelineEntity> timelineEntityList = new ArrayList<TimelineEntity>();

	private TimelineListViewAdapter timelineListViewAdapter;
	private String userId;
	private XListView listView;
	/**
	 * Prefix joined to the first comma-separated name in an entry's imagePath to form a file URI
	 * for its thumbnail.
	 */
	private String imageUrlPath = "file://"
			+ Environment.getExternalStorageDirectory() + "/maydiary/images/";
	/**
	 * Index in timelineEntityList of the row last opened in a detail screen; onActivityResult
	 * removes or replaces the row at this index.
	 */
	private int diaryIndex = 0;

	/**
	 * Database id of that same row, used to reload it after the detail screen returns.
	 */
	private int clickDiaryId = 0;
	/**
	 * Theme number read once in onCreate; every color and drawable lookup below branches on it.
	 */
	private int themeId;
	private DBManager dbManager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before setContentView, because Android rejects window features once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.timeline);
		TextView headerTitle = (TextView) findViewById(R.id.header_title_text);
		headerTitle.setText(R.string.timeline_title);

		// 初始化header背景图片
		int imageId = SystemHelper.getHeaderImage();
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(imageId);
		int backId = SystemHelper.getbackImage();
		// 初始化返回按钮
		Button goBack = (Button) findViewById(R.id.header_goback_button);
		goBack.setBackgroundResource(backId);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});
		Button confirm = (Button) findViewById(R.id.header_confirm_button);
		confirm.setVisibility(View.GONE);

		this.themeId = SystemHelper.getThemeId();

		this.userId = SystemHelper.getUserId(this);

		dbManager = new DBManager(this);

		// 初始化背景
		ImageView bgImage = (ImageView) findViewById(R.id.timeline_bg_image);
		// Only themes 4 to 6 set a background image here; other themes keep whatever the layout
		// provides.
		if (themeId == 4) {
			bgImage.setBackgroundResource(R.drawable.timeline_bg4);
		} else if (themeId == 5) {
			bgImage.setBackgroundResource(R.drawable.timeline_bg5);
		} else if (themeId == 6) {
			bgImage.setBackgroundResource(R.drawable.timeline_bg6);
		}

		listView = (XListView) findViewById(R.id.list);
		// Pull-to-load is turned on first because getTimelineData switches it off when a page
		// comes back short or empty, and that first load runs just below.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);

		// The first page starts from the fixed key "99999999"; later pages start from the last
		// row's createYmd, as onLoadMore shows.
		timelineEntityList = this.getTimelineData("99999999");

		timelineListViewAdapter = new TimelineListViewAdapter(this,
				android.R.layout.simple_expandable_list_item_1,
				timelineEntityList);
		// 设置播放声音和暂停声音的图片
		timelineListViewAdapter.playSound = this.getPlaySoundImage();
		timelineListViewAdapter.stopSound = this.getstopSoundImage();

		timelineListViewAdapter.contextColor = this.getContextColor();
		timelineListViewAdapter.detailColor = this.getDetailColor();

		listView.setAdapter(timelineListViewAdapter);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Rows are looked up at position - 1, so list position 1 maps to the first element
				// of timelineEntityList.
				TimelineEntity tle = timelineEntityList.get(position - 1);
				// Entry rows (isData "Y") open a detail screen for result; a date tag opens that
				// day's diaries only when the day has at least one.
				if (tle.getIsData().equals("Y")) {
					// Category "11" rows carry the album fields filled in by the special case in
					// getTimelineData and open AlbumDetailActivity with request code 102; every
					// other entry opens MomentDetailActivity with 101.
					if (tle.categoryId.equals("11")) {
						// Index and id are saved before the activity starts so onActivityResult
						// knows which row to refresh or drop.
						diaryIndex = position - 1;
						clickDiaryId = tle.get_id();

						Intent intent = new Intent(TimelineActivity.this,
								AlbumDetailActivity.class);
						intent.putExtra("_id", tle.get_id());
						intent.putExtra("albumName", tle.getAlbumName());
						intent.putExtra("albumDetail", tle.getAlbumDetail());
						intent.putExtra("albumPath", tle.getAlbumPath());
						intent.putExtra("serId", tle.getSerId());
						startActivityForResult(intent, 102);

					} else {
						diaryIndex = position - 1;
						clickDiaryId = tle.get_id();
						Intent intent = new Intent();

						intent.setClass(TimelineActivity.this,
								MomentDetailActivity.class);
						intent.putExtra("momentId", tle.get_id());

						startActivityForResult(intent, 101);
					}

				} else {
					// hasDiary is "Y" only when queryDiarySumByYmd found at least one diary for
					// that date; other tags ignore the tap.
					if (tle.getHasDiary().equals("Y")) {
						Intent intent = new Intent();
						intent.setClass(TimelineActivity.this,
								DiariesActivity.class);
						intent.putExtra("pageType", "TodayDiaries");
						intent.putExtra("todayYmd", tle.getCreateYmd());
						startActivity(intent);
					}

				}

			}

		});
	}

	/**
	 * Builds one page of rows: DBManager derives an end date from lastEndYMD and returns the
	 * entries between the two dates, and a date tag is inserted before every entry whose createYmd
	 * differs from the previous one. For example, entries dated A, A, B yield tag A, entry, entry,
	 * tag B, entry. It also switches pull-to-load off on listView when the page is short or empty,
	 * so listView must be set before it is called.
	 */
	private List<TimelineEntity> getTimelineData(String lastEndYMD) {

		List<TimelineEntity> datas = new ArrayList<TimelineEntity>();

		String endYMD = dbManager.queryDiaryEndYMD(lastEndYMD, userId);

		// Holds the createYmd of the last entry handled; a tag is inserted whenever an entry's
		// createYmd differs from it.
		String lastCreateYmd = "";

		List<Diary> moments = dbManager.queryDiaryByCreateYMD(lastEndYMD,
				endYMD, userId);

		if (moments != null && moments.size() > 0) {
			// A page of fewer than 20 entries is treated as the last one, and loading more is
			// disabled.
			if (moments.size() < 20) {
				listView.setPullLoadEnable(false);
			}

			for (int i = 0; i < moments.size(); i++) {

				TimelineEntity timelineEntity = new TimelineEntity();

				Date date;
				Diary moment = moments.get(i);
				// Only the tag uses this date: its month and day come from the updateTime, or else
				// the createTime, of the first entry of that day on the page.
				if (moment.updateTime == null) {
					date = DateFormatHelper.StrToDate(moment.createTime);
				} else {
					date = DateFormatHelper.StrToDate(moment.updateTime);
				}
				String createYmd = moment.createYmd;
				if (!lastCreateYmd.equals(createYmd)) {
					// 加入一行日期标签数据
					TimelineEntity timelineEntityTag = new TimelineEntity();
					timelineEntityTag.setMonthImageInt(this.getMonthImage());
					timelineEntityTag.setIsData("N");
					timelineEntityTag.setCreateYmd(createYmd);
					timelineEntityTag.setShowMM(DateFormatHelper
							.getMMNoZero(date) + "月");
					timelineEntityTag.setShowDay(DateFormatHelper
							.getddNoZero(date));

					// The counts shown on the tag are queried per createYmd from the database, not
					// counted from the entries on this page.
					int diarySum = dbManager
							.queryDiarySumByYmd(createYmd, userId);
					timelineEntityTag
							.setSumDiaryInfo1(diarySum + "篇日记");

					int momentSum = dbManager.queryMomentSumByYmd(createYmd, userId);
					timelineEntityTag.setSumMomentInfo(momentSum
							+ "则生活点滴");

					// When the day has a diary, the tag shows the letter paper and text of the
					// diary returned by queryLastDiaryByCreateYMD; a letterPaper of "paper-2.jpg"
					// would map to the drawable name "small_paper_2".
					if (diarySum > 0) {
						Diary dl = dbManager.queryLastDiaryByCreateYMD(
								createYmd, userId);
						timelineEntityTag.setHasDiary("Y");
						String lp = "small_"
								+ dl.letterPaper.replace("-", "_").replace(
										".jpg", "");
						int lpInt = ImageNameUtil.getDrawableId(
								"com.melviro.maydiary", lp);

						timelineEntityTag.setLetterPaper(lpInt);
						timelineEntityTag.setDiaryContext(dl.context);
						timelineEntityTag.setSumDiaryInfo2("×  " + diarySum);
					} else {
						timelineEntityTag.setHasDiary("N");
					}

					datas.add(timelineEntityTag);
				}

				timelineEntity.set_id(moment._id);
				// Category "10" entries add no row of their own, but they still update
				// lastCreateYmd, so a tag inserted for them is not repeated for the next entry of
				// the same day.
				if (moment.categoryId.equals("10")) {
					lastCreateYmd = createYmd;
				} else {
					timelineEntity.setIsData("Y");

					// 设置场景行
					if (moment.categoryId != null
							&& moment.categoryId.equals("2")) {
						timelineEntity.setHasSceneName("N");
						timelineEntity.setSceneImg(R.drawable.custom_menu_photo);
					} else if (moment.categoryId.equals("1")) {
						timelineEntity.setHasSceneName("N");
						timelineEntity.setSceneImg(R.drawable.custom_menu_idear);
					} else {
						if (moment.sceneName != null
								&& !moment.sceneName.equals("")) {
							timelineEntity.setHasSceneName("Y");
							timelineEntity.setSceneName(moment.sceneName);

						} else {
							timelineEntity.setHasSceneName("N");
						}
						if (moment.sceneImg != null
								&& !moment.sceneImg.equals("")) {
							int senceInt = ImageNameUtil.getDrawableId(
									"com.melviro.maydiary",
									moment.sceneImg.replace("-", "_").replace(
											".png", ""));
							timelineEntity.setSceneImg(senceInt);
						}
					}

					// imagePath can hold several names separated by commas; only the first becomes
					// the thumbnail URI, and the full string is kept in imagePaths.
					if (moment.imagePath != null
							&& !moment.imagePath.equals("")) {
						timelineEntity.setHasImage("Y");
						String[] imagePaths = moment.imagePath.split(",");
						timelineEntity.setImagePath(imageUrlPath
								+ imagePaths[0]);
						timelineEntity.setImagePaths(moment.imagePath);
					} else {
						timelineEntity.setHasImage("N");
					}

					if (moment.context != null && !moment.context.equals("")) {
						timelineEntity.setHasContext("Y");
						timelineEntity.setContext(moment.context);
					} else {
						timelineEntity.setHasContext("N");
					}

					if (moment.friend != null && !moment.friend.equals("")) {
						timelineEntity.setHasFriend("Y");
						timelineEntity.setFriend("我和：" + moment.friend);
					} else {
						timelineEntity.setHasFriend("N");
					}
					if (moment.addressName != null
							&& !moment.addressName.equals("")) {
						timelineEntity.setHasAddress("Y");
						timelineEntity.setAddressName("我在：" + moment.addressName);
					} else {
						timelineEntity.setHasAddress("N");
					}
					// hasFa is "Y" when either a friend or an address is present.
					if (timelineEntity.getHasFriend().equals("N")
							&& timelineEntity.getHasAddress().equals("N")) {

						timelineEntity.setHasFa("N");
					} else {

						timelineEntity.setHasFa("Y");
					}

					// Face names get a "timeline_" prefix, so "face-1.png" maps to
					// "timeline_face_1".
					if (moment.diaryFace != null
							&& !moment.diaryFace.equals("")) {
						int faceInt = ImageNameUtil.getDrawableId(
								"com.melviro.maydiary",
								"timeline_"
										+ moment.diaryFace.replace("-", "_")
												.replace(".png", ""));
						timelineEntity.setDiaryFace(faceInt);
						timelineEntity.setHasDiaryFace("Y");
					} else {

						timelineEntity.setHasDiaryFace("N");
					}
					if (moment.soundPath != null
							&& !moment.soundPath.equals("")) {
						timelineEntity.setHasSound("Y");
						timelineEntity.setSoundCount(moment.soundCount);
						timelineEntity.setSoundPath(moment.soundPath);
					} else {
						timelineEntity.setHasSound("N");
					}

					// No alert is drawn when nothing is shown. Otherwise type 1 or 2 is used when
					// image, context, friend or address appears together with a face or sound, and
					// type 3 or 4 when only one of those groups is present; the even type applies
					// when a scene name is shown. Example: context plus sound with no scene name
					// gives type 1, and a face alone with a scene name gives type 4.
					if (timelineEntity.getHasImage().equals("N")
							&& timelineEntity.getHasContext().equals("N")
							&& timelineEntity.getHasFa().equals("N")
							&& timelineEntity.getHasDiaryFace().equals("N")
							&& timelineEntity.getHasSound().equals("N")) {
						timelineEntity.setHasAlert("N");
					} else {
						timelineEntity.setHasAlert("Y");
						if ((timelineEntity.getHasImage().equals("Y")
								|| timelineEntity.getHasContext().equals("Y") || timelineEntity
									.getHasFa().equals("Y"))
								&& (timelineEntity.getHasDiaryFace()
										.equals("Y") || timelineEntity
										.getHasSound().equals("Y"))) {

							if (timelineEntity.getHasSceneName().equals("Y")) {
								timelineEntity.setAlertTypeInt(this.getAlert(2));

							} else {
								timelineEntity.setAlertTypeInt(this.getAlert(1));

							}
						} else {
							if (timelineEntity.getHasSceneName().equals("Y")) {
								timelineEntity.setAlertTypeInt(this.getAlert(4));
							} else {
								timelineEntity.setAlertTypeInt(this.getAlert(3));

							}
						}

					}

					// 生活点滴特例
					if (moment.categoryId.equals("11")) {
						// Album rows override the values set above: the album name comes from
						// context, its detail from sceneName, its path from imagePath and its
						// serId from sceneImg, and no alert is drawn.
						timelineEntity.setIsData("Y");
						timelineEntity.setHasSceneName("Y");
						timelineEntity.setSceneName("创建了名叫“" + moment.context
								+ "”的相册");
						timelineEntity.setSceneImg(R.drawable.custom_menu_album);
						timelineEntity.setAlbumName(moment.context);
						timelineEntity.setAlbumDetail(moment.sceneName);
						timelineEntity.setAlbumPath(moment.imagePath);
						timelineEntity.setSerId(moment.sceneImg);
						timelineEntity.setHasAlert("N");
					}

					// categoryId and createYmd are kept on the row because the click handler and
					// onLoadMore read them back.
					timelineEntity.setCategoryId(moment.categoryId);
					timelineEntity.setCreateYmd(createYmd);
					lastCreateYmd = createYmd;
					datas.add(timelineEntity);
				}
			}
		} else {
			// An empty page also ends pull-to-load.
			listView.setPullLoadEnable(false);
		}

		return datas;

	}

	/**
	 * Themes 1 to 6 each have their own date icon, and any other value falls back to icon 1.
	 */
	private int getMonthImage() {

		int result = R.drawable.timeline_date_icon1;
		if (this.themeId == 1) {
			result = R.drawable.timeline_date_icon1;
		} else if (this.themeId == 2) {
			result = R.drawable.timeline_date_icon2;
		} else if (this.themeId == 3) {
			result = R.drawable.timeline_date_icon3;
		} else if (this.themeId == 4) {
			result = R.drawable.timeline_date_icon4;
		} else if (this.themeId == 5) {
			result = R.drawable.timeline_date_icon5;
		} else if (this.themeId == 6) {
			result = R.drawable.timeline_date_icon6;
		} else {
			result = R.drawable.timeline_date_icon1;
		}

		return result;

	}

	/**
	 * Types 1 and 3 are the left variants and types 2 and 4 the up variants, with 1 and 2 being
	 * the ones drawn with a line. Themes 4 to 6 have their own set, and every other theme uses set
	 * 1. Any type other than 1, 2 or 3 gets the up variant without a line.
	 */
	private int getAlert(int type) {
		int alertType = 0;
		if (this.themeId == 4) {
			if (type == 1) {
				alertType = R.drawable.alert_left_line4;
			} else if (type == 2) {
				alertType = R.drawable.alert_up_line4;
			} else if (type == 3) {
				alertType = R.drawable.alert_left_no_line4;
			} else {
				alertType = R.drawable.alert_up_no_line4;
			}
		} else if (this.themeId == 5) {
			if (type == 1) {
				alertType = R.drawable.alert_left_line5;
			} else if (type == 2) {
				alertType = R.drawable.alert_up_line5;
			} else if (type == 3) {
				alertType = R.drawable.alert_left_no_line5;
			} else {
				alertType = R.drawable.alert_up_no_line5;
			}
		} else if (this.themeId == 6) {
			if (type == 1) {
				alertType = R.drawable.alert_left_line6;
			} else if (type == 2) {
				alertType = R.drawable.alert_up_line6;
			} else if (type == 3) {
				alertType = R.drawable.alert_left_no_line6;
			} else {
				alertType = R.drawable.alert_up_no_line6;
			}
		} else {
			if (type == 1) {
				alertType = R.drawable.alert_left_line1;
			} else if (type == 2) {
				alertType = R.drawable.alert_up_line1;
			} else if (type == 3) {
				alertType = R.drawable.alert_left_no_line1;
			} else {
				alertType = R.drawable.alert_up_no_line1;
			}
		}

		return alertType;

	}

	/**
	 * Text color for entry content; themes 4 to 6 have their own colors and every other theme
	 * shares one default.
	 */
	private int getContextColor() {

		int result;
		if (this.themeId == 4) {
			result = Color.parseColor("#a68151");
		} else if (this.themeId == 5) {
			result = Color.parseColor("#3982c2");
		} else if (this.themeId == 6) {
			result = Color.parseColor("#cc6e72");
		} else {
			result = Color.parseColor("#333333");
		}

		return result;

	}

	/**
	 * Uses the same theme split as getContextColor to give the adapter its color for detail text.
	 */
	private int getDetailColor() {

		int result;
		if (this.themeId == 4) {
			result = Color.parseColor("#bb996c");
		} else if (this.themeId == 5) {
			result = Color.parseColor("#73a6d3");
		} else if (this.themeId == 6) {
			result = Color.parseColor("#db8582");
		} else {
			result = Color.parseColor("#666666");
		}

		return result;

	}

	/**
	 * Play icon per theme; themes other than 4 to 6 use set 1.
	 */
	private int getPlaySoundImage() {

		int result = R.drawable.sound_play1;
		if (this.themeId == 4) {
			result = R.drawable.sound_play4;
		} else if (this.themeId == 5) {
			result = R.drawable.sound_play5;
		} else if (this.themeId == 6) {
			result = R.drawable.sound_play6;
		} else {
			result = R.drawable.sound_play1;
		}

		return result;
	}

	/**
	 * Stop icon per theme; the final else gives themes other than 4 to 6 the set 1 stop icon.
	 */
	private int getstopSoundImage() {

		int result = R.drawable.sound_play1;
		if (this.themeId == 4) {
			result = R.drawable.sound_stop4;
		} else if (this.themeId == 5) {
			result = R.drawable.sound_stop5;
		} else if (this.themeId == 6) {
			result = R.drawable.sound_stop6;
		} else {
			result = R.drawable.sound_stop1;
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The DBManager opened in onCreate stays open for the activity's lifetime, because
		// onActivityResult and onLoadMore still query it.
		if (dbManager != null) {
			dbManager.closeDB();
		}
	}

	/**
	 * Pull-to-refresh is disabled in onCreate, so this callback does nothing.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

		// The next page starts from the createYmd of the last row currently in the list, whether
		// that row is a tag or an entry.
		String lastCreateYmd = timelineEntityList.get(
				timelineEntityList.size() - 1).getCreateYmd();
		List<TimelineEntity> moreList = getTimelineData(lastCreateYmd);

		// An empty result switches pull-to-load off; getTimelineData also does this itself for
		// short or empty pages.
		if (moreList == null || moreList.size() == 0) {
			listView.setPullLoadEnable(false);
		} else {
			timelineEntityList.addAll(moreList);
			timelineListViewAdapter.notifyDataSetChanged();
			// Stamps the list's refresh-time label with the current time; the returned string is
			// not used here.
			getRefreshTime();
			listView.stopLoadMore();
		}

	}

	private String getRefreshTime() {
		String refreshTime = DateFormat.format(DATE_FORMAT, new Date())
				.toString();
		listView.setRefreshTime(refreshTime);
		return refreshTime;
	}

	/**
	 * Works on the row saved in diaryIndex and clickDiaryId. From a moment detail (101), result
	 * 10001 removes the row and shows a toast, and 10002 reloads the row from the database; any
	 * return from an album detail (102) reloads it. Other result codes leave the list unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 101) {
			if (resultCode == 10001) {
				timelineEntityList.remove(diaryIndex);
				timelineListViewAdapter.notifyDataSetChanged();
				Toast.makeText(TimelineActivity.this, "点滴删除成功",
						Toast.LENGTH_SHORT).show();
			} else if (resultCode == 10002) {
				Diary d = dbManager.queryMomentById(clickDiaryId);
				timelineEntityList.set(diaryIndex, getDiaryEntity(d));
				timelineListViewAdapter.notifyDataSetChanged();
			}

		} else if (requestCode == 102) {

			Diary d = dbManager.queryMomentById(clickDiaryId);
			timelineEntityList.set(diaryIndex, getDiaryEntity(d));
			timelineListViewAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Updates the row at diaryIndex in place from a freshly loaded Diary using the same rules as
	 * getTimelineData, and returns that same object, which the caller then sets back at the same
	 * index. Two differences: an entry without sceneImg gets the category "2" icon or else the
	 * other menu icon, whatever its category, and isData, categoryId and createYmd are left as
	 * they were, except that album rows set isData again.
	 */
	private TimelineEntity getDiaryEntity(Diary moment) {

		TimelineEntity timelineEntity = timelineEntityList.get(diaryIndex);

		if (moment.sceneName != null && !moment.sceneName.equals("")) {
			timelineEntity.setHasSceneName("Y");
			timelineEntity.setSceneName(moment.sceneName);
		} else {
			timelineEntity.setHasSceneName("N");
		}

		if (moment.sceneImg != null && !moment.sceneImg.equals("")) {
			int senceInt = ImageNameUtil.getDrawableId("com.melviro.maydiary",
					moment.sceneImg.replace("-", "_").replace(".png", ""));
			timelineEntity.setSceneImg(senceInt);
		} else {
			if (moment.categoryId != null && moment.categoryId.equals("2")) {
				timelineEntity.setSceneImg(R.drawable.custom_menu_photo);
			} else {
				timelineEntity.setSceneImg(R.drawable.custom_menu_idear);
			}
		}

		if (moment.imagePath != null && !moment.imagePath.equals("")) {
			timelineEntity.setHasImage("Y");
			String[] imagePaths = moment.imagePath.split(",");
			timelineEntity.setImagePath(imageUrlPath + imagePaths[0]);
			timelineEntity.setImagePaths(moment.imagePath);
		} else {
			timelineEntity.setHasImage("N");
		}

		if (moment.context != null && !moment.context.equals("")) {
			timelineEntity.setHasContext("Y");
			timelineEntity.setContext(moment.context);
		} else {
			timelineEntity.setHasContext("N");
		}

		if (moment.friend != null && !moment.friend.equals("")) {
			timelineEntity.setHasFriend("Y");
			timelineEntity.setFriend("我和：" + moment.friend);
		} else {
			timelineEntity.setHasFriend("N");
		}
		if (moment.addressName != null && !moment.addressName.equals("")) {
			timelineEntity.setHasAddress("Y");
			timelineEntity.setAddressName("我在：" + moment.addressName);
		} else {
			timelineEntity.setHasAddress("N");
		}
		if (timelineEntity.getHasFriend().equals("N")
				&& timelineEntity.getHasAddress().equals("N")) {

			timelineEntity.setHasFa("N");
		} else {

			timelineEntity.setHasFa("Y");
		}

		if (moment.diaryFace != null && !moment.diaryFace.equals("")) {
			int faceInt = ImageNameUtil.getDrawableId(
					"com.melviro.maydiary",
					"timeline_"
							+ moment.diaryFace.replace("-", "_").replace(
									".png", ""));
			timelineEntity.setDiaryFace(faceInt);
			timelineEntity.setHasDiaryFace("Y");
		} else {
			timelineEntity.setHasDiaryFace("N");
		}

		if (moment.soundPath != null && !moment.soundPath.equals("")) {
			timelineEntity.setHasSound("Y");
			timelineEntity.setSoundCount(moment.soundCount);
			timelineEntity.setSoundPath(moment.soundPath);
		} else {
			timelineEntity.setHasSound("N");
		}

		if (timelineEntity.getHasImage().equals("N")
				&& timelineEntity.getHasContext().equals("N")
				&& timelineEntity.getHasFa().equals("N")
				&& timelineEntity.getHasDiaryFace().equals("N")
				&& timelineEntity.getHasSound().equals("N")) {
			timelineEntity.setHasAlert("N");
		} else {
			timelineEntity.setHasAlert("Y");
			if ((timelineEntity.getHasImage().equals("Y")
					|| timelineEntity.getHasContext().equals("Y") || timelineEntity
						.getHasFa().equals("Y"))
					&& (timelineEntity.getHasDiaryFace().equals("Y") || timelineEntity
							.getHasSound().equals("Y"))) {

				if (timelineEntity.getHasSceneName().equals("Y")) {
					timelineEntity.setAlertTypeInt(this.getAlert(2));

				} else {
					timelineEntity.setAlertTypeInt(this.getAlert(1));

				}
			} else {
				if (timelineEntity.getHasSceneName().equals("Y")) {
					timelineEntity.setAlertTypeInt(this.getAlert(4));
				} else {
					timelineEntity.setAlertTypeInt(this.getAlert(3));

				}
			}

		}

		// 生活点滴特例
		if (moment.categoryId.equals("11")) {
			timelineEntity.setIsData("Y");
			timelineEntity.setHasSceneName("Y");
			timelineEntity.setSceneName("创建了名叫“" + moment.context + "”的相册");
			timelineEntity.setSceneImg(R.drawable.custom_menu_album);
			timelineEntity.setAlbumName(moment.context);
			timelineEntity.setAlbumDetail(moment.sceneName);
			timelineEntity.setAlbumPath(moment.imagePath);
			timelineEntity.setSerId(moment.sceneImg);
			timelineEntity.setHasAlert("N");
		}

		return timelineEntity;

	}

	private void goback() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// The action bar's home button closes the screen, just as the header back button does.
		case android.R.id.home:
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Session timing is reported to MobclickAgent in onResume and onPause.
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The adapter's playNowComplete is called on every pause, after the analytics call.
		timelineListViewAdapter.playNowComplete();
	}

}
