/*
 * Checks list and detail screen rules on rows inserted with Screens.add: search paging and month
 * headers, how search reacts to detail result codes 10001 and 10002 and to a cancel, the photo
 * group a detail screen shows, album paging and weekday names. Each test inserts its own rows,
 * then builds the screen and reads its adapter items or view visibility.
 */
package com.melviro.maydiary.ui.activity;

import static com.melviro.maydiary.ui.activity.Screens.add;
import static com.melviro.maydiary.ui.activity.Screens.mainScreen;
import static com.melviro.maydiary.ui.activity.Screens.position;
import static com.melviro.maydiary.ui.activity.Screens.start;
import static com.melviro.maydiary.ui.activity.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.view.entity.DiariesEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Paging, month headers, the 10001/10002 results and the photo groups of the detail screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

	/**
	 * Opens search from the main screen, types the keyword and presses search.
	 */
	private SearchActivity search(String keyword) {
		Activity main = mainScreen();
		main.findViewById(R.id.search_button).performClick();
		SearchActivity search = start(started(main));
		((EditText) search.findViewById(R.id.search_keyword)).setText(keyword);
		search.findViewById(R.id.search_page_search_button).performClick();
		return search;
	}

	/**
	 * Items with isData N are month headers; each is returned as its month and its count text.
	 */
	private List<String> headers(ListView list) {
		List<String> h = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof DiariesEntity && "N".equals(((DiariesEntity) o).getIsData())) {
				h.add(((DiariesEntity) o).getShowYM() + " " + ((DiariesEntity) o).getSumInfo());
			}
		}
		return h;
	}

	@Test
	public void searchPagesOf20RowsWithMonthHeaders() {
		Calendar c = Calendar.getInstance();
		c.set(2020, Calendar.DECEMBER, 15);
		add("10", "walk 2", c.getTime(), "", "");
		add("1", "walk 1", new Date(c.getTimeInMillis() - 60000), "", "");
		for (int i = 0; i < 24; i++) {
			c.add(Calendar.MONTH, -1);
			add("10", "walk", c.getTime(), "", "");
		}
		SearchActivity search = search("walk");
		ListView list = (ListView) search.findViewById(R.id.list);
		View footer = list.findViewById(R.id.xlistview_footer_content);
		List<String> h = headers(list);
		assertEquals(19, h.size());
		assertEquals("2020年12月 2篇", h.get(0));
		assertEquals("2019年6月 1篇", h.get(18));
		assertEquals(View.VISIBLE, footer.getVisibility());

		search.onLoadMore();
		h = headers(list);
		assertEquals(25, h.size());
		assertEquals("2018年12月 1篇", h.get(24));
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void searchResultsFollowDetailResults() {
		Date now = new Date();
		int moment = add("1", "note a", now, "", "");
		int diary = add("10", "note b", new Date(now.getTime() - 60000), "", "");
		SearchActivity search = search("note");
		ListView list = (ListView) search.findViewById(R.id.list);

		// Clicking position 1 starts no screen.
		list.performItemClick(null, 1, 0);
		assertNull(started(search));
		list.performItemClick(null, position(list, moment), 0);
		Intent toMoment = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(MomentDetailActivity.class.getName(), toMoment.getComponent().getClassName());
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		Diary d = db.queryMomentById(moment);
		d.context = "note changed";
		db.updateMomentById(moment, d);
		shadowOf(search).receiveResult(toMoment, Activity.RESULT_CANCELED, null);
		assertEquals("note a", ((DiariesEntity) list.getAdapter().getItem(position(list, moment))).getContext());
		list.performItemClick(null, position(list, moment), 0);
		shadowOf(search).receiveResult(started(search), 10002, null);
		assertEquals("note changed", ((DiariesEntity) list.getAdapter().getItem(position(list, moment))).getContext());

		list.performItemClick(null, position(list, diary), 0);
		Intent toDiary = started(search);
		assertEquals(diary, toDiary.getIntExtra("diaryId", 0));
		shadowOf(search).receiveResult(toDiary, 10001, null);
		assertEquals(-1, position(list, diary));
	}

	@Test
	public void detailShowsAtMostFivePhotosAndBackSetsNoResult() {
		int id = add("10", "six photos", new Date(), "1.png,2.png,3.png,4.png,5.png,6.png", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiaryDetailActivity.class).putExtra("diaryId", id);
		DiaryDetailActivity detail = Robolectric.buildActivity(DiaryDetailActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.diary_detail_5_pics).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.diary_detail_4_pics).getVisibility());
		detail.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
	}

	@Test
	public void defaultAlbumLoadsTheNextPageAtTheEnd() {
		// 31 category-2 rows fill one page of 30; selecting the last item and idling loads the
		// 31st.
		for (int i = 0; i < 31; i++) {
			add("2", "photo " + i, new Date(), "p" + i + ".png", "");
		}
		mainScreen();
		DefaultAlbumMainActivity album = Robolectric.buildActivity(DefaultAlbumMainActivity.class).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.default_album_main_gridview);
		assertEquals(30, grid.getCount());
		grid.setSelection(29);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(31, grid.getCount());
	}

	@Test
	public void todayListNamesTheWeekdayLikeTheFullList() {
		Calendar sunday = Calendar.getInstance();
		sunday.set(2026, Calendar.DECEMBER, 6, 9, 0);
		add("10", "周日", sunday.getTime(), "", "");
		Intent today = new Intent(RuntimeEnvironment.getApplication(), DiariesActivity.class)
				.putExtra("pageType", "TodayDiaries").putExtra("todayYmd", "20261206");
		ListView list = Robolectric.buildActivity(DiariesActivity.class, today).setup().get().findViewById(R.id.list);
		assertEquals("星期日", ((DiariesEntity) list.getAdapter().getItem(2)).getShowWeek());
	}
}
