/*
 * Exercises two screens reached from the main screen: the ten-years-today list opened from the
 * calendar, and the search screen with keyword and tag lookups. Entries are added with Screens.add
 * before the main screen is built, then each flow is driven by clicks and checked by reading the
 * list adapters. results pulls the text of real data rows out of a search list so both search
 * tests compare plain string lists.
 */
package com.melviro.maydiary.ui.activity;

import static com.melviro.maydiary.ui.activity.Screens.add;
import static com.melviro.maydiary.ui.activity.Screens.mainScreen;
import static com.melviro.maydiary.ui.activity.Screens.picture;
import static com.melviro.maydiary.ui.activity.Screens.start;
import static com.melviro.maydiary.ui.activity.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.view.entity.DiariesEntity;
import com.melviro.maydiary.view.entity.TenYearsDiaryEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Ten years today from the calendar, and the search screen. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSearchTest {

	/** The texts of the data rows of a search result list, in order. */
	static List<String> results(ListView list) {
		// Only DiariesEntity items flagged "Y" are counted, so header or placeholder rows are
		// skipped and a search with no hits yields an empty list.
		List<String> texts = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof DiariesEntity && "Y".equals(((DiariesEntity) a.getItem(i)).getIsData())) {
				texts.add(((DiariesEntity) a.getItem(i)).getContext());
			}
		}
		return texts;
	}

	@Test
	public void calendarTenYearsToday() {
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.YEAR, -4);
		// The photo file must exist under maydiary/images for this year's row to show its picture
		// later.
		picture("maydiary/images/p.png");
		add("10", "this year", new Date(), "p.png", "");
		add("2", "four years ago", earlier.getTime(), "", "");
		Activity main = mainScreen();
		main.findViewById(R.id.calendar_button).performClick();
		CalendarActivity calendar = start(started(main));
		((ListView) calendar.findViewById(R.id.calendar_listview)).performItemClick(null, 2, 2);
		TenYearsDiaryActivity tenYears = start(started(calendar));

		ListAdapter a = ((ListView) tenYears.findViewById(R.id.ten_years_diary_list)).getAdapter();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			TenYearsDiaryEntity e = (TenYearsDiaryEntity) a.getItem(i);
			rows.add("N".equals(e.getIsData()) ? e.getYearText() : e.getContext());
		}
		// Ten years with a header row and one content row each give 20 rows: even indexes hold
		// years from this year down to nine years back, odd ones the diary text or "". Four years
		// back is header 8 and content 9.
		assertEquals(20, rows.size());
		assertEquals(String.valueOf(year), rows.get(0));
		assertEquals("this year", rows.get(1));
		assertEquals(String.valueOf(year - 1), rows.get(2));
		assertEquals("", rows.get(3));
		assertEquals(String.valueOf(year - 4), rows.get(8));
		assertEquals("four years ago", rows.get(9));
		assertEquals(String.valueOf(year - 9), rows.get(18));
		assertEquals("", rows.get(19));
		// A row that showed a photo, reused for a day without a diary, hides it.
		ListView list = (ListView) tenYears.findViewById(R.id.ten_years_diary_list);
		View row = a.getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ten_years_photo_image).getVisibility());
		// Row 1's view, which showed a photo, is reused for empty row 3, whose photo must be GONE
		// rather than left visible.
		assertEquals(View.GONE, a.getView(3, row, list).findViewById(R.id.ten_years_photo_image).getVisibility());

		// Twelve months back, a diary written from the list is dated a year earlier on the same day (or the month's last).
		for (int i = 0; i < 12; i++) {
			// Twelve taps on the left arrow move the calendar back twelve months.
			calendar.findViewById(R.id.left_img).performClick();
		}
		((ListView) calendar.findViewById(R.id.calendar_listview)).performItemClick(null, 0, 0);
		Calendar then = Calendar.getInstance();
		then.add(Calendar.MONTH, -12);
		// The expected prefix is year, 1-based month and day without zero padding, then a space;
		// Calendar months are 0-based, hence the +1.
		String day = then.get(Calendar.YEAR) + "-" + (then.get(Calendar.MONTH) + 1) + "-" + then.get(Calendar.DAY_OF_MONTH) + " ";
		String inputDate = started(calendar).getStringExtra("inputDate");
		// Only the prefix is compared, because a time follows the date in inputDate.
		assertTrue(inputDate, inputDate.startsWith(day));
	}

	@Test
	public void searchKeywordsAndTag() {
		Date now = new Date();
		add("10", "apple pie", now, "", "");
		// One minute older than "apple pie", so it is expected second among the keyword hits.
		add("1", "apple tree", new Date(now.getTime() - 60000), "", "");
		// The only entry with a tag, "fruit", which the tag list below offers.
		add("10", "banana", now, "", "fruit");
		Activity main = mainScreen();
		main.findViewById(R.id.search_button).performClick();
		SearchActivity search = start(started(main));

		((EditText) search.findViewById(R.id.search_keyword)).setText("apple");
		search.findViewById(R.id.search_page_search_button).performClick();
		assertEquals(List.of("apple pie", "apple tree"), results((ListView) search.findViewById(R.id.list)));

		// The back button in the header clears the result so a second keyword can be searched.
		search.findViewById(R.id.header_goback_button).performClick();
		((EditText) search.findViewById(R.id.search_keyword)).setText("cherry");
		search.findViewById(R.id.search_page_search_button).performClick();
		// A keyword matching nothing gives an empty list of data rows.
		assertEquals(List.of(), results((ListView) search.findViewById(R.id.list)));

		// Back leaves the list showing tags; its single row is "fruit", and tapping it lists only
		// the tagged diary.
		search.onBackPressed();
		ListView tags = (ListView) search.findViewById(R.id.list);
		assertEquals(1, tags.getCount());
		tags.performItemClick(null, 0, 0);
		assertEquals(List.of("banana"), results((ListView) search.findViewById(R.id.list)));
	}
}
