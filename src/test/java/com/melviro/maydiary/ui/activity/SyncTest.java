/*
 * The tests drive the app's own screens to write and edit moments, run AutoSyncDiary against the
 * local MayDiaryServer, and then check the SQLite rows, the files in the sd folder and the PCS
 * folder. Two devices share one process through switchDevice, which renames the database file and
 * the maydiary folder aside under the device id and keeps the tgSecret prefs in a map, then brings
 * another device's back or signs that device in fresh. Every test registers EMAIL first, and a
 * fresh device signs in with that same email and "secret1". sync polls until the sorted moment
 * texts match and no diary or resource row is left unsynced.
 */
package com.melviro.maydiary.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** AutoSyncDiary between two devices of one account, through the server stand-in and the PCS folder. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends ServerTestBase {
	private static final String EMAIL = "amy@example.com";
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by device id, with each value the prefs of a device that is put aside; a device absent
	 * from this map has never run, so switchDevice signs it in.
	 */
	private final Map<String, Map<String, ?>> parkedPrefs = new HashMap<String, Map<String, ?>>();
	/**
	 * Id of the device whose database, prefs and folder are live; it starts as device-A to match
	 * the newSession call made before each test.
	 */
	private String device = "device-A";

	private static File home() {
		return new File(Environment.getExternalStorageDirectory(), "maydiary");
	}

	/** First cell of the first row, as text. */
	private String query(String sql, String... args) {
		SQLiteDatabase db = new DBHelper(ctx).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		// Gives null when there are no rows; an aggregate such as group_concat over no rows gives
		// one row with a null cell, which is also read as null.
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return v;
	}

	/**
	 * For example, maydiary.db parked for device-A becomes maydiary.db.device-A in the same
	 * folder.
	 */
	private static File parked(File f, String udid) {
		return new File(f.getParentFile(), f.getName() + "." + udid);
	}

	/** Puts this device's database, prefs and sd folder aside and brings back (or starts fresh) another's. */
	private void switchDevice(String udid) {
		SharedPreferences prefs = ctx.getSharedPreferences("tgSecret", Context.MODE_PRIVATE);
		// The prefs are copied here because clear() below empties them.
		parkedPrefs.put(device, new HashMap<String, Object>(prefs.getAll()));
		prefs.edit().clear().commit();
		File db = ctx.getDatabasePath("maydiary.db");
		// Both renames must succeed, so the device must already have its sd folder; with && the
		// folder rename is skipped when the database rename fails, and the assert fails either
		// way.
		assertTrue(db.renameTo(parked(db, device)) && home().renameTo(parked(home(), device)));
		device = udid;
		newSession(udid);
		Map<String, ?> back = parkedPrefs.get(udid);
		if (back != null) {
			assertTrue(parked(db, udid).renameTo(db) && parked(home(), udid).renameTo(home()));
			SharedPreferences.Editor editor = prefs.edit();
			for (Map.Entry<String, ?> e : back.entrySet()) {
				// Only Integer and String values are restored; a value of any other type would
				// throw ClassCastException at the String cast.
				if (e.getValue() instanceof Integer) {
					editor.putInt(e.getKey(), (Integer) e.getValue());
				} else {
					editor.putString(e.getKey(), (String) e.getValue());
				}
			}
			editor.commit();
		} else {
			// A device seen for the first time has no database, prefs or folder, so its first sync
			// must pull every row and file.
			LoginActivity login = login(EMAIL, "secret1", false);
			waitFor(login::isFinishing);
		}
	}

	/** WriteMomentActivity with a photo and a sound, as MomentPhotoActivity and MomentSoundActivity hand them back. */
	private void writeMoment(String text, String photo, String sound) throws IOException {
		File images = new File(home(), "images"), audio = new File(home(), "audio");
		images.mkdirs();
		audio.mkdirs();
		// Each file holds its own name as bytes, so another device can check a download against
		// the name alone.
		Files.write(new File(images, photo).toPath(), photo.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(audio, sound).toPath(), sound.getBytes(StandardCharsets.UTF_8));
		WriteMomentActivity write = start(WriteMomentActivity.class, null);
		type(write, R.id.moment_edit_text, text);
		write.findViewById(R.id.moment_photo_button).performClick();
		// Answers the photo request with the extra WriteMomentActivity expects; using the started
		// intent keeps the request code matching.
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("photoName", photo));
		write.findViewById(R.id.moment_sound_button).performClick();
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("soundPath", sound).putExtra("soundTime", "3"));
		write.findViewById(R.id.header_confirm_button).performClick();
		// isFinishing is checked straight after the click, with no looper idling in between.
		assertTrue(write.isFinishing());
	}

	/** EditMomentActivity on the live row with this text. */
	private void editMoment(String text, String newText) {
		// If no live row has this text, query gives null and parseInt throws
		// NumberFormatException.
		int id = Integer.parseInt(query("select _id from diary where context = ? and delete_flag = '0'", text));
		EditMomentActivity edit = start(EditMomentActivity.class, new Intent().putExtra("momentId", id));
		type(edit, R.id.moment_edit_text, newText);
		edit.findViewById(R.id.header_confirm_button).performClick();
		assertTrue(edit.isFinishing());
	}

	/** Starts AutoSyncDiary on the main thread as MainActivity does; waits for these moments, rows and files synced. */
	private void sync(String moments) {
		// A freshly built MainActivity is passed on each call.
		new AutoSyncDiary().startAutoSync(start(MainActivity.class, null));
		// The counts come back as text, so they are compared with "0"; waitFor gives up after 400
		// rounds of about 25 ms each.
		waitFor(() -> moments.equals(moments()) && query("select count(*) from diary where syn_status = '0'").equals("0")
				&& query("select count(*) from resource where resource_sync_flag = '0'").equals("0"));
	}

	private String moments() {
		// Only live rows of categories '1' and '2' count, and they are sorted by text so that the
		// order of writing or syncing does not matter.
		return query("select group_concat(context, '|') from (select context from diary where category_id in ('1', '2')"
				+ " and delete_flag = '0' order by context)");
	}

	@Test
	public void twoDevicesOneAccount() throws IOException {
		register(EMAIL, "secret1");
		writeMoment("早安", "a1.jpg", "a1.amr");
		writeMoment("晚安", "a2.jpg", "a2.amr");
		sync("早安|晚安");
		// The uploads land under apps/maydiaryapp inside the PCS root that startServer passes to
		// the app through the maydiary.pcs.root property.
		assertTrue(new File(pcsRoot, "apps/maydiaryapp/images/a1.jpg").isFile());
		assertTrue(new File(pcsRoot, "apps/maydiaryapp/audio/a2.amr").isFile());

		switchDevice("device-B");
		// A fresh device has no moments, so the result is null rather than an empty string.
		assertEquals(null, moments());
		sync("早安|晚安");
		for (String f : new String[] {"images/a1.jpg", "images/a2.jpg", "audio/a1.amr", "audio/a2.amr"}) {
			// The expected bytes are the path without its folder, for example "images/a1.jpg"
			// gives "a1.jpg".
			assertArrayEquals(f.substring(f.indexOf('/') + 1).getBytes(StandardCharsets.UTF_8),
					Files.readAllBytes(new File(home(), f).toPath()));
		}
		editMoment("早安", "早安，B改过");
		sync("早安，B改过|晚安");

		switchDevice("device-A");
		// Device A must pick up the text that device B edited.
		sync("早安，B改过|晚安");
	}

	@Test
	public void versionsLeaveOwnUploadsOnTheServer() throws IOException {
		register(EMAIL, "secret1");
		writeMoment("早安", "a1.jpg", "a1.amr");
		sync("早安");
		// The value stored under the email key reads "0" after the first sync, "1" after the
		// second and "2" after device B's sync.
		assertEquals("0", PreferencesUtils.getString(ctx, EMAIL));
		writeMoment("晚安", "a2.jpg", "a2.amr");
		sync("早安|晚安");
		assertEquals("1", PreferencesUtils.getString(ctx, EMAIL));

		switchDevice("device-B");
		writeMoment("午安", "b1.jpg", "b1.amr");
		sync("午安|早安|晚安");
		assertEquals("2", PreferencesUtils.getString(ctx, EMAIL));
	}

	@Test
	public void aLocallyEditedRowIsKeptAsANewDiary() throws IOException {
		register(EMAIL, "secret1");
		writeMoment("原文", "a1.jpg", "a1.amr");
		sync("原文");
		switchDevice("device-B");
		sync("原文");
		editMoment("原文", "B改");

		switchDevice("device-A");
		editMoment("原文", "A改");
		sync("A改");
		switchDevice("device-B");
		sync("A改|B改");
		// Both edits of the one row survive: A's edit, synced first, keeps remote_id 1, and B's
		// edit is kept as another diary with remote_id 2.
		assertEquals("1", query("select remote_id from diary where context = 'A改'"));
		assertEquals("2", query("select remote_id from diary where context = 'B改'"));
		switchDevice("device-A");
		sync("A改|B改");
	}

	@Test
	public void aMenuAddedWithoutEntriesIsSynced() {
		register(EMAIL, "secret1");
		MomentCustonMenuActivity menus = start(MomentCustonMenuActivity.class, null);
		type(menus, R.id.menuEditText, "跑步");
		menus.findViewById(R.id.add_custom_menu_button).performClick();
		new AutoSyncDiary().startAutoSync(start(MainActivity.class, null));
		// No diary exists here, so only the menu row's sync_flag is awaited.
		waitFor(() -> "1".equals(query("select sync_flag from custom_menu where menu_name = '跑步'")));
	}

	@Test
	public void refusedSyncRequestsStopTheSync() throws IOException {
		register(EMAIL, "secret1");
		writeMoment("早安", "a1.jpg", "a1.amr");
		// With the allowance at 0, the sync is refused and a toast is shown.
		server.setAllowance(EMAIL, 0);
		new AutoSyncDiary().startAutoSync(start(MainActivity.class, null));
		waitForToast("本月流量已用完，无法同步");

		server.setAllowance(EMAIL, 1024);
		// Only the in-memory password changes, so the next sync is refused and the moment written
		// earlier stays unsynced.
		SystemHelper.password = SystemHelper.getEncrpytPwd("changed1");
		new AutoSyncDiary().startAutoSync(start(MainActivity.class, null));
		waitForToast("请先登录");
		assertEquals("1", query("select count(*) from diary where syn_status = '0'"));
	}

	@Test
	public void attachmentErrorsGoToTheServerLog() throws IOException {
		register(EMAIL, "secret1");
		writeMoment("早安", "a1.jpg", "a1.amr");
		// Deleting the audio file before the sync makes its upload fail, and the upload error
		// reaches the server's log.
		new File(home(), "audio/a1.amr").delete();
		new AutoSyncDiary().startAutoSync(start(MainActivity.class, null));
		waitFor(() -> !server.getSyncErrors().isEmpty());
		assertEquals("|pcs_up:-1,local file not found", server.getSyncErrors().get(0).get("upErrorCode"));
	}
}
