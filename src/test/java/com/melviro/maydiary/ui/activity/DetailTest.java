/*
 * Opens diary and moment detail screens from the diary list and the timeline, edits and deletes
 * entries, and checks that each list reflects the change once the detail screen returns. Rows are
 * located by entry id through Screens.position, so the checks do not depend on where an entry sits
 * in the list. The moment test also pages through its two photos in the image viewer.
 */
package com.melviro.maydiary.ui.activity;

import static com.melviro.maydiary.ui.activity.Screens.add;
import static com.melviro.maydiary.ui.activity.Screens.back;
import static com.melviro.maydiary.ui.activity.Screens.mainScreen;
import static com.melviro.maydiary.ui.activity.Screens.menu;
import static com.melviro.maydiary.ui.activity.Screens.picture;
import static com.melviro.maydiary.ui.activity.Screens.position;
import static com.melviro.maydiary.ui.activity.Screens.rowText;
import static com.melviro.maydiary.ui.activity.Screens.start;
import static com.melviro.maydiary.ui.activity.Screens.started;
import static com.melviro.maydiary.ui.activity.Screens.tap;
import static com.melviro.maydiary.ui.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melviro.maydiary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The diary and moment detail screens, reached from the diary list and the timeline. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Test
	public void diaryListDetailEditAndDelete() {
		Date now = new Date();
		// add returns the new entry's id, which position uses to find its row.
		int kept = add("10", "old text", now, "", "");
		int other = add("10", "another diary", new Date(now.getTime() - 60000), "", "");
		Activity main = mainScreen();
		main.findViewById(R.id.diarylist_button).performClick();
		DiariesActivity diaries = start(started(main));
		ListView list = (ListView) diaries.findViewById(R.id.list);

		// The row found by id is tapped, and the detail intent it starts is kept so the result can
		// be returned to the list later.
		list.performItemClick(null, position(list, kept), 0);
		Intent toDetail = started(diaries);
		DiaryDetailActivity detail = start(toDetail);
		assertEquals("old text", text(detail, R.id.diary_detail_context_text));
		menu(detail, R.id.diary_edit);
		Intent toEdit = started(detail);
		// The edit screen receives the diary's id from the detail screen as diaryId.
		assertEquals(kept, toEdit.getIntExtra("diaryId", 0));
		EditDiaryActivity edit = start(toEdit);
		((EditText) edit.findViewById(R.id.diary_context_text)).setText("new text");
		edit.findViewById(R.id.header_confirm_button).performClick();
		back(edit, detail, toEdit);
		assertEquals("new text", text(detail, R.id.diary_detail_context_text));
		detail.findViewById(R.id.header_goback_button).performClick();
		back(detail, diaries, toDetail);
		// The list row shows the edited text after the detail returns.
		assertEquals("new text", rowText(list, position(list, kept), R.id.diary_list_data_text));

		list.performItemClick(null, position(list, other), 0);
		toDetail = started(diaries);
		detail = start(toDetail);
		menu(detail, R.id.diary_delete);
		back(detail, diaries, toDetail);
		// -1 from position means the deleted diary has no row left, while kept still has one.
		assertEquals(-1, position(list, other));
		assertTrue(position(list, kept) > 0);
	}

	@Test
	public void timelineMomentDetailEditDeleteAndPhotos() {
		picture("maydiary/images/m1.png");
		picture("maydiary/images/m2.png");
		int id = add("2", "a moment", new Date(), "m1.png,m2.png", "");
		Activity main = mainScreen();
		main.findViewById(R.id.timeline_button).performClick();
		TimelineActivity timeline = start(started(main));
		ListView list = (ListView) timeline.findViewById(R.id.list);
		int pos = position(list, id);

		// Tapping the image inside the row, not the row itself, opens the pager.
		list.getAdapter().getView(pos, null, list).findViewById(R.id.timeline_list_data_mommet_img).performClick();
		ImagePagerActivity viewer = start(started(timeline));
		assertEquals("1/2", text(viewer, R.id.indicator));
		View pager = viewer.findViewById(R.id.pager);
		// A tap near the right edge pages forward; on the last page another tap stays at 2/2, and
		// a tap at x=1 pages back.
		tap(pager, pager.getWidth() - 1, 10);
		assertEquals("2/2", text(viewer, R.id.indicator));
		tap(pager, pager.getWidth() - 1, 10);
		assertEquals("2/2", text(viewer, R.id.indicator));
		tap(pager, 1, 10);
		assertEquals("1/2", text(viewer, R.id.indicator));

		list.performItemClick(null, pos, 0);
		Intent toDetail = started(timeline);
		MomentDetailActivity detail = start(toDetail);
		// Two photos select the two-picture layout on the detail screen.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.moment_detail_2_pics).getVisibility());
		menu(detail, R.id.diary_edit);
		Intent toEdit = started(detail);
		EditMomentActivity edit = start(toEdit);
		((EditText) edit.findViewById(R.id.moment_edit_text)).setText("edited moment");
		edit.findViewById(R.id.header_confirm_button).performClick();
		back(edit, detail, toEdit);
		assertEquals("edited moment", text(detail, R.id.moment_detail_mommet_context));
		menu(detail, R.id.diary_delete);
		// Deleting finishes the detail screen with 10001, which the timeline gets through back.
		assertEquals(10001, shadowOf(detail).getResultCode());
		back(detail, timeline, toDetail);
		assertEquals(-1, position(list, id));
	}
}
