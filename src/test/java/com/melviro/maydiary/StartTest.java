/*
 * Walks the launch path and supplies startApp and next, which SettingsTest also uses. startApp
 * launches AppStart with a launcher intent, runs the main looper one second past the splash and
 * builds the screen it started. next builds whatever activity a screen started last, finding its
 * class by name. count opens the app database through DBHelper to check the rows a first start
 * seeds. The tests cover first-start seeding of preferences, rows, files and the reminder alarm; a
 * second start that skips the guide without seeding again; and the main screen in all six themes.
 */
package com.melviro.maydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ViewFlipper;

import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBHelper;
import com.melviro.maydiary.ui.activity.CommonGuideActiviy;
import com.melviro.maydiary.ui.activity.CoverActivity;
import com.melviro.maydiary.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

/** The start path: AppStart, the guide on the first start, the cover and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts AppStart as a launcher does and passes the splash; returns the screen it opened. */
	static Activity startApp() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity start = Robolectric.buildActivity(AppStart.class, main).setup().get();
		// Prints the screen name so the test output traces the path taken.
		System.out.println("screen: " + start.getClass().getSimpleName());
		// Runs main-looper tasks due within one second, which lets the splash finish and start the
		// next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(start.isFinishing());
		return next(start);
	}

	/** Starts the screen the given one started last, as Android would, and prints it. */
	static Activity next(Activity from) {
		// getNextStartedActivity consumes the intent, so each call to next needs a fresh start
		// from that screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		Activity a = Robolectric.buildActivity(classOf(intent), intent).setup().get();
		System.out.println("screen: " + a.getClass().getSimpleName());
		return a;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A started class that cannot be found becomes a test failure rather than a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private static int count(String sql) {
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Expects a single-row aggregate query and returns its first column; the cursor and
		// database are closed before returning.
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	@Test
	public void launch() {
		Context ctx = RuntimeEnvironment.getApplication();
		Activity guide = startApp();
		assertEquals(CommonGuideActiviy.class, guide.getClass());

		// First start turns the reminder on at hour 20 and seeds one user row, six menu rows for
		// user_id '100' and one diary row in category '99' for user '0'.
		assertEquals("Y", PreferencesUtils.getString(ctx, "tixingFlag", ""));
		assertEquals(20, PreferencesUtils.getInt(ctx, "tixingHour", 0));
		assertEquals(1, count("select count(*) from user"));
		assertEquals(6, count("select count(*) from custom_menu where user_id='100'"));
		assertEquals(1, count("select count(*) from diary where user_id='0' and category_id='99'"));
		// First start also creates the app folder on external storage with an audio folder, a
		// .nomedia file and a non-empty image.
		File home = new File(Environment.getExternalStorageDirectory(), "maydiary");
		assertTrue(new File(home, "audio").isDirectory());
		assertTrue(new File(home, ".nomedia").exists());
		assertTrue(new File(home, "images/touxiang.jpg").length() > 0);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		// The seeded alarm fires at hour 20 with ELITOR_CLOCK, the same broadcast the reminder
		// tests send.
		assertEquals("ELITOR_CLOCK", shadowOf(alarm.operation).getSavedIntent().getAction());

		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.common_guide_viewflow);
		// The start button is hidden on each of the first five pages; a click on each page's
		// scroll view moves to the next page, and the page reached after five clicks holds the
		// button that is clicked.
		for (int i = 0; i < 5; i++) {
			assertEquals(View.GONE, pages.getCurrentView().findViewById(R.id.start_button).getVisibility());
			pages.getCurrentView().findViewById(R.id.ScrollView01).performClick();
		}
		pages.getCurrentView().findViewById(R.id.start_button).performClick();
		// Pressing start stores firstStart as false, which makes later launches skip the guide.
		assertFalse(PreferencesUtils.getBoolean(ctx, "firstStart", true));
		Activity cover = next(guide);
		assertEquals(CoverActivity.class, cover.getClass());
		cover.findViewById(R.id.cover_lock_button).performClick();
		Activity main = next(cover);
		assertEquals(MainActivity.class, main.getClass());
		int[] buttons = {R.id.write_moment_button, R.id.write_diary_button, R.id.diary_wall_button, R.id.timeline_button,
				R.id.photo_button, R.id.calendar_button, R.id.diarylist_button, R.id.search_button, R.id.setting_button};
		// All nine main-screen buttons are visible on the first visit.
		for (int id : buttons) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
	}

	@Test
	public void secondStartGoesToTheCover() {
		// The first launch passes the guide; the second launch must go straight to the cover.
		startApp().findViewById(R.id.start_button).performClick();
		Activity cover = startApp();
		assertEquals(CoverActivity.class, cover.getClass());
		// These counts span all users, so a second round of seeding would raise them above 1 and
		// 6.
		assertEquals(1, count("select count(*) from diary where category_id='99'"));
		assertEquals(6, count("select count(*) from custom_menu"));
	}

	@Test
	public void mainScreenInEveryTheme() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Only the layouts for themes 2 and 3 contain the week text, while every theme has the
		// settings button.
		for (int theme = 1; theme <= 6; theme++) {
			PreferencesUtils.putInt(ctx, "currentTheme", theme);
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals(theme, SystemHelper.getThemeId());
			assertEquals(theme == 2 || theme == 3, main.findViewById(R.id.up_week_text) != null);
			assertNotNull(main.findViewById(R.id.setting_button));
		}
	}
}
