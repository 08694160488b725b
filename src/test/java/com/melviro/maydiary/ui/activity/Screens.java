package com.melviro.maydiary.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBHelper;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.view.entity.DiariesEntity;
import com.melviro.maydiary.view.entity.TimelineEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executor;

/** Entries written through DBManager, and the steps the screen tests share. */
final class Screens {

	/** Adds a diary row (category "10") or a moment row (others) as the editors write them; returns its _id. */
	static int add(String category, String text, Date when, String images, String tag) {
		Diary d = new Diary();
		d.userId = SystemHelper.getUserId(RuntimeEnvironment.getApplication());
		d.synStatus = "0";
		d.version = "0";
		d.remoteId = "0";
		d.deleteFlag = "0";
		d.categoryId = category;
		d.context = text;
		d.imagePath = images;
		d.tagName = tag;
		d.weather = "newweather2.png";
		d.diaryFace = "diary-mood1.png";
		d.sticker = "";
		d.letterPaper = "letter-paper1.jpg";
		d.fontStyle = "Helvetica Neue";
		d.fontColor = "#333333";
		d.fontSize = "16.0";
		d.createYmd = DateFormatHelper.getYYYYMMDD(when);
		d.createYm = DateFormatHelper.getYYYYMM(when);
		d.createMd = DateFormatHelper.getMMDD(when);
		d.sortTime = DateFormatHelper.getSortTime(when);
		d.createTime = DateFormatHelper.getYMDHMS(when);
		d.updateTime = d.createTime;
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.addDiary(d);
		db.closeDB();
		// SQLite gives a new row one more than the largest rowid, so max(_id) is the row addDiary
		// just wrote, as long as nothing else writes in between.
		SQLiteDatabase sql = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = sql.rawQuery("select max(_id) from diary", null);
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		sql.close();
		return id;
	}

	/** Writes a small picture to the given path under the external storage folder. */
	static File picture(String path) {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return f;
	}

	static Activity mainScreen() {
		// Runs AsyncTask background work inline on the calling thread, so MainActivity's loading
		// is done by the end of setup(); its results are still posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the screen of the intent as Android would, with the extras copied through a Parcel. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) {
		assertNotNull(intent);
		// The Parcel round trip makes extras that cannot be parcelled fail here as they would on a
		// device, and the child gets a copy, so its changes never reach the caller's intent.
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Reading must start from the beginning, where writeToParcel began writing.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		try {
			// The intent must name an explicit component; with none, getComponent() is null and
			// this throws.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, copy).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen started last, by startActivity or for a result. */
	static Intent started(Activity from) {
		// Robolectric takes the intent off its list, so a second call does not return it again;
		// null when nothing was started.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Hands the finished child's result to the screen that started it with request. */
	static void back(Activity child, Activity parent, Intent request) {
		// The child must be finishing before its result code and intent are read.
		idleUntilFinishing(child);
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Runs posted main-looper work (AsyncTask results) and checks that the screen finished. */
	static void idleUntilFinishing(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getClass().getSimpleName() + " did not finish", a.isFinishing());
	}

	/** Picks an item of a detail screen's "more" menu. */
	static void menu(Activity detail, int itemId) {
		// On detail screens the header confirm button opens the popup menu.
		detail.findViewById(R.id.header_confirm_button).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Fails when itemId is not in the popup's menu.
		assertTrue(popup.getMenu().performIdentifierAction(itemId, 0));
	}

	/** The list position of the data row with the given _id, or -1. */
	static int position(ListView list, int id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// && binds tighter than ||, so the two entity types are alternatives; rows whose
			// isData is not "Y" never match.
			if (o instanceof DiariesEntity && "Y".equals(((DiariesEntity) o).getIsData())
					&& ((DiariesEntity) o).get_id() == id || o instanceof TimelineEntity
					&& "Y".equals(((TimelineEntity) o).getIsData()) && ((TimelineEntity) o).get_id() == id) {
				return i;
			}
		}
		return -1;
	}

	/** Binds the row at position and returns the text of one of its views. */
	static String rowText(ListView list, int position, int viewId) {
		// A null convertView makes the adapter inflate a fresh row, which is never attached to the
		// list.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A tap at x, y of the view. */
	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// UP comes 50 ms after DOWN at the same point, well under the long-press timeout, so the
		// view treats it as a click.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private Screens() {
	}
}
