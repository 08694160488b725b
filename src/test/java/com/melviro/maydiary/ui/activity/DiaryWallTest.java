/*
 * Tests the diary wall against the inherited `server`: posting, the newest and own-post lists,
 * comments and replies on the detail screen, deleting posts, paging, and sharing from the writing
 * screens. Lists and server calls load asynchronously, so each step waits on row counts,
 * visibility or toasts before asserting. Screens started for a result are built from the captured
 * intent, and their results are handed back to the caller by hand, as post and review do. rows
 * unwraps the XListView adapter so row indexes count only data rows.
 */
package com.melviro.maydiary.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.view.entity.DWReviewEntity;
import com.melviro.maydiary.view.entity.DiaryWallEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

/** Posting to the diary wall, the lists, the detail with comments and deleting a post. */
@RunWith(RobolectricTestRunner.class)
public class DiaryWallTest extends ServerTestBase {

	/** The rows of a list screen (the XListView wraps the adapter with its header and footer). */
	static ListAdapter rows(Activity a, int listId) {
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		// Without unwrapping, row indexes would be shifted by the header and would reach into the
		// footer.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static String text(int row, Activity a, int listId) {
		Object item = rows(a, listId).getItem(row);
		// Wall posts and comments both go through here; any other item type fails the cast.
		return item instanceof DiaryWallEntity ? ((DiaryWallEntity) item).getContext() : ((DWReviewEntity) item).getContext();
	}

	/** Taps row `row` of the list and starts the screen it opens for a result. */
	static <T extends Activity> T open(Activity from, int listId, int row, Class<T> c) {
		ListView list = (ListView) from.findViewById(listId);
		// The header count is added because performItemClick counts header views but rows does
		// not.
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
		return start(c, shadowOf(from).getNextStartedActivityForResult().intent);
	}

	static void post(DiaryWallActivity wall, String text) {
		wall.findViewById(R.id.dw_add_diary_button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(wall).getNextStartedActivityForResult();
		WriteDiaryWallActivity write = start(WriteDiaryWallActivity.class, started.intent);
		type(write, R.id.diary_context_text, text);
		write.findViewById(R.id.header_confirm_button).performClick();
		waitFor(write::isFinishing);
		// The write screen's result is passed back to the wall, which then shows its success
		// toast.
		shadowOf(wall).receiveResult(started.intent, shadowOf(write).getResultCode(), null);
		waitForToast("日记发表成功！");
	}

	/** Fills in the AddReviewActivity the detail screen just started and hands its result back. */
	static void review(DiaryWallDetailActivity detail, String text) {
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		AddReviewActivity add = start(AddReviewActivity.class, started.intent);
		((EditText) add.findViewById(R.id.add_review_edittext)).append(text);
		add.findViewById(R.id.add_review_submit_button).performClick();
		waitFor(add::isFinishing);
		// The result intent is passed too, since the detail screen may read data from it.
		shadowOf(detail).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	@Test
	public void postReadCommentReplyAndDelete() {
		register("amy@example.com", "secret1");
		DiaryWallActivity wall = start(DiaryWallActivity.class, null);
		post(wall, "第一篇");
		post(wall, "第二篇");
		wall.findViewById(R.id.dw_newest_button).performClick();
		waitFor(() -> rows(wall, R.id.dw_list).getCount() == 2);
		// The newest list puts the later post first.
		assertEquals("第二篇", text(0, wall, R.id.dw_list));

		wall.findViewById(R.id.my_diary_button).performClick();
		MyDiaryWallActivity mine = start(MyDiaryWallActivity.class, shadowOf(wall).getNextStartedActivity());
		waitFor(() -> rows(mine, R.id.my_dw_list).getCount() == 2);

		DiaryWallDetailActivity detail = open(mine, R.id.my_dw_list, 0, DiaryWallDetailActivity.class);
		TextView count = (TextView) detail.findViewById(R.id.dw_detail_review_text);
		// The new post starts with a comment count of "0"; the count updates once the detail has
		// loaded.
		waitFor(() -> "0".equals(count.getText().toString()));
		detail.findViewById(R.id.dw_detail_add_review_button).performClick();
		review(detail, "写得好");
		assertEquals("1", count.getText().toString());
		ListView comments = (ListView) detail.findViewById(R.id.dw_detail_listview);
		// Position 1 of the comment list is the first comment after one header row; tapping it
		// starts a reply that the screen labels with the floor it answers.
		comments.performItemClick(null, 1, 0);
		review(detail, "谢谢");
		assertEquals("回复1楼：谢谢", text(1, detail, R.id.dw_detail_listview));

		DiaryWallDetailActivity again = open(mine, R.id.my_dw_list, 0, DiaryWallDetailActivity.class);
		waitFor(() -> rows(again, R.id.dw_detail_listview).getCount() == 2);
		// A fresh detail reloads both comments from the server: the reply is floor 2, and its time
		// reads as one minute ago.
		assertEquals("2", ((DWReviewEntity) rows(again, R.id.dw_detail_listview).getItem(1)).getFloor());
		assertEquals("1分钟前", ((DWReviewEntity) rows(again, R.id.dw_detail_listview).getItem(1)).getCreate_time());

		DiaryWallDetailActivity other = open(mine, R.id.my_dw_list, 1, DiaryWallDetailActivity.class);
		other.findViewById(R.id.dw_detail_more_button).performClick();
		confirmDialog();
		waitFor(other::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
		// The delete result is handed to the own-post list by hand; the list then shows its toast
		// and drops the row.
		shadowOf(mine).receiveResult(new Intent(mine, DiaryWallDetailActivity.class), Activity.RESULT_OK, null);
		waitForToast("删除成功");
		assertEquals(1, rows(mine, R.id.my_dw_list).getCount());

		mine.findViewById(R.id.my_review_diary_button).performClick();
		waitFor(() -> rows(mine, R.id.my_dw_list).getCount() == 1);
		// Of the two posts, only the one that got comments is left.
		assertEquals("第二篇", text(0, mine, R.id.my_dw_list));
		wall.onRefresh();
		waitFor(() -> rows(wall, R.id.dw_list).getCount() == 1);
	}

	@Test
	public void pagesKeepTheBaseIdOfTheRefresh() {
		register("amy@example.com", "secret1");
		DiaryWallActivity wall = start(DiaryWallActivity.class, null);
		for (int i = 1; i <= 12; i++) {
			post(wall, "日记" + i);
		}
		wall.findViewById(R.id.dw_newest_button).performClick();
		// The first page holds 10 of 12 posts, and the visible footer shows that more can be
		// loaded.
		waitFor(() -> rows(wall, R.id.dw_list).getCount() == 10);
		assertEquals(View.VISIBLE, wall.findViewById(R.id.xlistview_footer_content).getVisibility());
		post(wall, "日记13");
		wall.onLoadMore();
		waitFor(() -> rows(wall, R.id.dw_list).getCount() == 12);
		// A post made after the refresh does not shift the next page: loading more goes on below
		// the refresh's base id, so the list holds 日记12 down to 日记1 without 日记13.
		assertEquals("日记12", text(0, wall, R.id.dw_list));
		assertEquals("日记1", text(11, wall, R.id.dw_list));
		wall.onRefresh();
		waitFor(() -> "日记13".equals(text(0, wall, R.id.dw_list)));
		// A new refresh starts over with the 10 newest, 日记13 first.
		assertEquals(10, rows(wall, R.id.dw_list).getCount());
	}

	@Test
	public void othersPostsCannotBeDeletedAndDeletedOnesRefuseComments() {
		register("amy@example.com", "secret1");
		post(start(DiaryWallActivity.class, null), "amy的日记");
		newSession("device-A");
		register("bob@example.com", "secret2");
		DiaryWallActivity wall = start(DiaryWallActivity.class, null);
		waitFor(() -> rows(wall, R.id.dw_list).getCount() == 1);
		DiaryWallDetailActivity detail = open(wall, R.id.dw_list, 0, DiaryWallDetailActivity.class);
		// Another user's post shows no more button, so it cannot be deleted from this screen.
		assertEquals(View.GONE, detail.findViewById(R.id.dw_detail_more_button).getVisibility());
		waitFor(() -> detail.findViewById(R.id.dw_detail_warning_text).getVisibility() == View.VISIBLE);

		newSession("device-A");
		// Amy logs back in on the same device name and deletes her post through a second detail
		// screen.
		login("amy@example.com", "secret1", false);
		waitFor(() -> "1".equals(SystemHelper.userId));
		DiaryWallDetailActivity own = open(wall, R.id.dw_list, 0, DiaryWallDetailActivity.class);
		own.findViewById(R.id.dw_detail_more_button).performClick();
		confirmDialog();
		waitFor(own::isFinishing);

		// Bob's detail screen is still open on the deleted post: commenting fails with a server
		// error toast and keeps the comment screen open, and reloading reports the diary as
		// missing.
		detail.findViewById(R.id.dw_detail_add_review_button).performClick();
		AddReviewActivity add = start(AddReviewActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
		type(add, R.id.add_review_edittext, "沙发");
		add.findViewById(R.id.add_review_submit_button).performClick();
		waitForToast("服务器异常，发表评论失败");
		assertFalse(add.isFinishing());
		detail.getData();
		waitForToast("日记不存在或已删除");
	}

	@Test
	public void sharingADiaryAMomentOrAnEditedDiaryPostsItToTheWall() {
		register("amy@example.com", "secret1");
		int id = Screens.add("10", "旧的日记", new Date(), "", "");
		WriteDiaryActivity diary = start(WriteDiaryActivity.class, null);
		type(diary, R.id.diary_context_text, "分享的日记");
		// The share button on each writing screen posts the entry to the wall when confirmed,
		// whether it is a new diary, a new moment or an edited diary.
		diary.findViewById(R.id.diary_share_button).performClick();
		diary.findViewById(R.id.header_confirm_button).performClick();
		WriteMomentActivity moment = start(WriteMomentActivity.class, null);
		type(moment, R.id.moment_edit_text, "分享的点滴");
		moment.findViewById(R.id.moment_share_button).performClick();
		moment.findViewById(R.id.header_confirm_button).performClick();
		EditDiaryActivity edit = start(EditDiaryActivity.class, new Intent().putExtra("diaryId", id));
		type(edit, R.id.diary_context_text, "改过的日记");
		edit.findViewById(R.id.diary_share_button).performClick();
		edit.findViewById(R.id.header_confirm_button).performClick();

		DiaryWallActivity wall = start(DiaryWallActivity.class, null);
		wall.findViewById(R.id.dw_newest_button).performClick();
		waitFor(() -> rows(wall, R.id.dw_list).getCount() == 3);
		// Compared as sets, since the test does not fix the order of the three posts.
		assertEquals(new TreeSet<String>(Arrays.asList("分享的日记", "分享的点滴", "改过的日记")), new TreeSet<String>(Arrays.asList(
				text(0, wall, R.id.dw_list), text(1, wall, R.id.dw_list), text(2, wall, R.id.dw_list))));
	}
}
