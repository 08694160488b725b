/*
 * Drives the diary app's editors and pickers under Robolectric and checks what each picker hands
 * back and what ends up in the diary, resource and custom_menu tables. A picker is entered with
 * open, which takes the editor's next start-for-result and pushes it on a stack, and is left with
 * back, which pops that request and replays the picker's result code and intent into the starter,
 * so open and back must pair in last-in first-out order. RowsProvider answers queries for the
 * contacts and media authorities with rows each test registers through provide. Photo and sound
 * files are written as small JPEGs so that the existence checks on saved names pass.
 */
package com.melviro.maydiary.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melviro.maydiary.AppStart;
import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.LetterPaperListViewAdapter;
import com.melviro.maydiary.common.AlbumHelper;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.DBHelper;
import com.melviro.maydiary.db.entity.CustomMenu;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.view.entity.DiariesEntity;
import com.melviro.maydiary.view.entity.ImageItem;
import com.melviro.maydiary.view.entity.TimelineEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/** Writing a moment and a diary with every picker, each started by its editor, and the pickers' rules. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	/**
	 * Stack of pending picker requests: open pushes and back pops, so nested pickers such as
	 * photo, buckets and grid hand their results back in reverse order to the screen that opened
	 * each one.
	 */
	private final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<ShadowActivity.IntentForResult>();
	/**
	 * Folder the saved photo names are resolved against; the database stores names relative to it.
	 */
	private final File images = new File(Environment.getExternalStorageDirectory(), "maydiary/images");
	/**
	 * Folder the soundPath results are resolved against; the test writes a file there for each
	 * recording it keeps.
	 */
	private final File audio = new File(Environment.getExternalStorageDirectory(), "maydiary/audio");

	/** Answers queries with the rows given for the authority, as the contacts or the media provider would; scans a file to itself. */
	public static class RowsProvider extends ContentProvider {
		/**
		 * Static, so every provider instance built by provide reads the same map; a later provide
		 * for the same authority replaces the earlier cursor.
		 */
		static final Map<String, MatrixCursor> ROWS = new HashMap<String, MatrixCursor>();
		public boolean onCreate() { return true; }
		/**
		 * Projection, selection and sort order are ignored, so a query gets the whole registered
		 * cursor, or null for an authority that has none.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return ROWS.get(u.getAuthority()); }
		/**
		 * The method name is ignored; arg is taken as a file path and handed back as a file Uri
		 * under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}
		/**
		 * Writes and type lookups are not served: insert returns null and delete and update report
		 * zero rows.
		 */
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * With no rows the cursor is empty but still has the given columns, so a query finds it and
	 * simply reads nothing.
	 */
	private static void provide(String authority, String[] columns, Object[]... rows) {
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : rows) {
			cursor.addRow(row);
		}
		RowsProvider.ROWS.put(authority, cursor);
		Robolectric.buildContentProvider(RowsProvider.class).create(authority);
	}

	/** The first start (AppStart seeds the database and folders), then the main screen. */
	private static Activity main() {
		// Registers an empty media cursor with only an _id column, so any media query made during
		// start-up gets zero rows.
		provide("media", new String[] { "_id" });
		Robolectric.buildActivity(AppStart.class).setup();
		// Runs main-looper tasks posted within the next second, so AppStart's posted work has
		// finished before MainActivity is built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the screen that from started for a result, as Android would. */
	private <T extends Activity> T open(Activity from, Class<T> c) {
		// Consumes the next start-for-result; the assertion fails if the last click opened a
		// different screen than the test expects.
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		requests.push(r);
		// The picker is built with the editor's own intent, so the extras the editor passed reach
		// it.
		return Robolectric.buildActivity(c, r.intent).setup().get();
	}

	/** Delivers the finished screen's own result to the screen that started it. */
	private void back(Activity from, Activity picker) {
		// A picker that did not finish fails here. Its result intent may be null, as for the
		// go-back buttons.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(requests.pop().intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/**
	 * Builds a screen with no starter, for picker rules that are checked without an editor.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Fails unless the picker set RESULT_OK, so reading an extra also proves the picker accepted
	 * the input.
	 */
	private static String result(Activity picker, String key) {
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent().getStringExtra(key);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles the main looper so handlers posted by the click have run before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Passes a null view and uses the position as the id; unlike click, it does not idle the
	 * looper.
	 */
	private static void item(Activity a, int id, int position) {
		((AdapterView<?>) a.findViewById(id)).performItemClick(null, position, position);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void okDialog() {
		// Presses the positive button of the newest AlertDialog, then idles so its handler's work
		// has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes a 40x30 JPEG at quality 90 and creates missing parent folders; it is also used for
	 * .amr names, where only the file's existence matters.
	 */
	private static File jpeg(File f) throws IOException {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/**
	 * Opens a fresh readable database on each call and returns the first row's columns as strings,
	 * or null when no row matches; any further rows are ignored.
	 */
	private static String[] row(String sql, String... args) {
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		String[] values = null;
		if (c.moveToFirst()) {
			values = new String[c.getColumnCount()];
			for (int i = 0; i < values.length; i++) {
				values[i] = c.getString(i);
			}
		}
		c.close();
		db.close();
		return values;
	}

	/** Records for the given seconds in the sound picker. */
	private static void record(MomentSoundActivity sound, int seconds) {
		click(sound, R.id.recode_sound_button);
		// Advances the clock by seconds*1000+500 ms (3 gives 3500 ms), half a second past the last
		// whole second so that second has been counted before the stop click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 500));
		click(sound, R.id.recode_sound_button);
	}

	/** Takes a picture with the camera in the photo picker. */
	private void takePhoto(MomentPhotoActivity photo) throws IOException {
		// The camera is never run: the test writes a JPEG at the EXTRA_OUTPUT path itself and
		// answers RESULT_OK with no data, as a camera app that saves to that path does.
		click(photo, R.id.take_photo_button);
		ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(out.getPath()));
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/**
	 * One moment goes through every picker in turn; its values are then read back from the diary
	 * row and from the timeline row.
	 */
	@Test
	public void writeMomentWithEveryPicker() throws Exception {
		Activity main = main();
		click(main, R.id.write_moment_button);
		WriteMomentActivity write = open(main, WriteMomentActivity.class);

		click(write, R.id.moment_custom_menu_button);
		MomentCustonMenuActivity menu = open(write, MomentCustonMenuActivity.class);
		ListView menus = (ListView) menu.findViewById(R.id.custom_menu_list);
		// Six menus are present after the first start.
		assertEquals(6, menus.getCount());
		// Adds 删掉我 with no image, then opens the image grid and picks position 2 before adding 跑步;
		// that image is later saved as custom-menu3.png, and the count goes from 6 to 8.
		type(menu, R.id.menuEditText, "删掉我");
		click(menu, R.id.add_custom_menu_button);
		click(menu, R.id.select_custom_menu_button);
		item(menu, R.id.custom_menu_gridview, 2);
		type(menu, R.id.menuEditText, "跑步");
		click(menu, R.id.add_custom_menu_button);
		assertEquals(8, menus.getCount());
		// Long-clicking position 1 and confirming sets delete_flag to 1 on 删掉我 rather than
		// deleting the row, and the list drops to 7.
		menus.getOnItemLongClickListener().onItemLongClick(menus, null, 1, 1);
		okDialog();
		assertEquals("1", row("select delete_flag from custom_menu where menu_name=?", "删掉我")[0]);
		assertEquals(7, menus.getCount());
		// The same long click on the entry now at position 1 is not handled.
		assertFalse(menus.getOnItemLongClickListener().onItemLongClick(menus, null, 1, 1));
		// Position 0 holds 跑步, which the saved row shows as scene_name.
		item(menu, R.id.custom_menu_list, 0);
		back(write, menu);

		// AlbumHelper keeps the first gallery it read for the whole process: let it read this test's one
		Field built = AlbumHelper.class.getDeclaredField("hasBuildImagesBucketList");
		built.setAccessible(true);
		built.set(AlbumHelper.getHelper(), false);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// Three real files in one bucket b1, so the bucket list shows a single entry.
		provide("media", new String[] { "_id", "bucket_id", "bucket_display_name", "_data" },
				new Object[] { 1, "b1", "Camera", jpeg(new File(dcim, "a.jpg")).getPath() },
				new Object[] { 2, "b1", "Camera", jpeg(new File(dcim, "b.jpg")).getPath() },
				new Object[] { 3, "b1", "Camera", jpeg(new File(dcim, "c.jpg")).getPath() });
		write.findViewById(R.id.moment_photo_button).performClick();
		MomentPhotoActivity photo = open(write, MomentPhotoActivity.class);
		click(photo, R.id.choose_photo_button);
		ChooseImageActivity buckets = open(photo, ChooseImageActivity.class);
		// The photo picker opens the bucket list with fromType 0.
		assertEquals(0, buckets.getIntent().getIntExtra("fromType", -1));
		item(buckets, R.id.choose_image_listview, 0);
		ChooseImageGridActivity grid = open(buckets, ChooseImageGridActivity.class);
		// Positions 0 and 2 give two photos, which fill the second slot and make the editor's
		// count read 2.
		item(grid, R.id.gridview, 0);
		item(grid, R.id.gridview, 2);
		click(grid, R.id.header_confirm_button);
		back(buckets, grid);
		back(photo, buckets);
		assertEquals(View.VISIBLE, photo.findViewById(R.id.delete_photo_button2).getVisibility());
		click(photo, R.id.header_confirm_button);
		back(write, photo);
		assertEquals("2", ((TextView) write.findViewById(R.id.moment_photo_num)).getText().toString());

		click(write, R.id.moment_sound_button);
		MomentSoundActivity sound = open(write, MomentSoundActivity.class);
		record(sound, 3);
		click(sound, R.id.header_confirm_button);
		// soundPath is relative to the audio folder. A file is written there so the saved sound
		// exists, and 3500 ms of recording gives soundTime 3.
		String soundPath = shadowOf(sound).getResultIntent().getStringExtra("soundPath");
		assertEquals("3", shadowOf(sound).getResultIntent().getStringExtra("soundTime"));
		jpeg(new File(audio, soundPath));
		back(write, sound);

		click(write, R.id.moment_address_button);
		// The address button shows a choice dialog; item 1 opens the address picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		MomentAddressActivity address = open(write, MomentAddressActivity.class);
		type(address, R.id.add_address_edittext, "西湖");
		click(address, R.id.add_address_button);
		item(address, R.id.moment_address_list, 0);
		back(write, address);

		// 张三 is given twice and the list shows two names, so repeated names collapse into one
		// entry.
		provide("com.android.contacts", new String[] { "display_name" },
				new Object[] { "张三" }, new Object[] { "李四" }, new Object[] { "张三" });
		click(write, R.id.moment_friend_button);
		MomentFriendActivity friend = open(write, MomentFriendActivity.class);
		assertEquals(2, ((ListView) friend.findViewById(R.id.moment_friends_list)).getCount());
		// Tapping 1, then 0, then 1 again unchecks the entry at 1 and leaves only 张三, which is the
		// friend saved below.
		item(friend, R.id.moment_friends_list, 1);
		item(friend, R.id.moment_friends_list, 0);
		item(friend, R.id.moment_friends_list, 1);
		click(friend, R.id.header_confirm_button);
		back(write, friend);

		click(write, R.id.moment_face_button);
		MomentWeatherActivity weather = open(write, MomentWeatherActivity.class);
		// Weather 3 and face 5 are saved as newweather3.png and diary-mood5.png, but handed back
		// to the editor as moment_weather3.png.
		click(weather, R.id.weather_button3);
		click(weather, R.id.face_button5);
		click(weather, R.id.header_confirm_button);
		back(write, weather);
		// a cancelled picker leaves the editor's values as they were
		click(write, R.id.moment_face_button);
		weather = open(write, MomentWeatherActivity.class);
		assertEquals("moment_weather3.png", weather.getIntent().getStringExtra("weatherName"));
		// Weather 6 is chosen and then dropped by going back, so newweather3.png is still what
		// gets saved.
		click(weather, R.id.weather_button6);
		click(weather, R.id.header_goback_button);
		back(write, weather);

		click(write, R.id.moment_tag_button);
		MomentTagActivity tag = open(write, MomentTagActivity.class);
		// The surrounding spaces are stripped: the row stores 旅行.
		type(tag, R.id.add_tag_edittext, " 旅行 ");
		click(tag, R.id.add_tag_button);
		back(write, tag);

		click(write, R.id.moment_time_button);
		// DatePicker months start at 0, so (2025, 4, 6) is May 6; the button shows 2025-05-06
		// 07:08 and create_ymd is saved as 20250506.
		Dialog time = ShadowDialog.getLatestDialog();
		((DatePicker) time.findViewById(R.id.datePicker)).updateDate(2025, 4, 6);
		((TimePicker) time.findViewById(R.id.timePicker)).setHour(7);
		((TimePicker) time.findViewById(R.id.timePicker)).setMinute(8);
		time.findViewById(R.id.positiveButton).performClick();
		assertEquals("2025-05-06 07:08", ((TextView) write.findViewById(R.id.moment_time_button)).getText().toString());

		type(write, R.id.moment_edit_text, "晨跑");
		click(write, R.id.header_confirm_button);
		back(main, write);
		// Column order fixes the indexes read below: 0 is _id, 4 image_path, 5 sound_path and 13
		// byte_length.
		String[] m = row("select _id, category_id, scene_name, scene_img, image_path, sound_path, sound_count, address_name,"
				+ " friend, weather, diary_face, tag_name, create_ymd, byte_length from diary where context=?", "晨跑");
		assertEquals(Arrays.asList("99", "跑步", "custom-menu3.png"), Arrays.asList(m[1], m[2], m[3]));
		// image_path holds the two picked names joined by a comma; each picked photo is copied
		// into the images folder under a 14-digit name with a numeric suffix.
		String[] names = m[4].split(",");
		assertEquals(2, names.length);
		assertTrue(names[0].matches("\\d{14}_\\d+\\.jpg") && new File(images, names[1]).exists());
		// subList(5, 14) covers sound_path through byte_length; sound_count is stored with a
		// trailing double quote, as in 3".
		assertEquals(Arrays.asList(soundPath, "3\"", "西湖", "张三", "newweather3.png", "diary-mood5.png", "旅行", "20250506",
				"225"), Arrays.asList(m).subList(5, 14));
		// One resource row is expected for each of the two photos and for the sound, three in all.
		assertEquals("3", row("select count(*) from resource where resource_path in (?,?,?)", names[0], names[1],
				soundPath)[0]);

		click(main, R.id.timeline_button);
		Intent intent = shadowOf(main).getNextStartedActivity();
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
		ListView list = (ListView) timeline.findViewById(R.id.list);
		int position = -1;
		// Keeps the last matching position; if none matches, position stays -1 and getItem below
		// fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof TimelineEntity && ((TimelineEntity) o).get_id() == Integer.parseInt(m[0])) {
				position = i;
			}
		}
		TimelineEntity e = (TimelineEntity) list.getAdapter().getItem(position);
		assertEquals(R.drawable.timeline_diary_mood5, e.getDiaryFace());
		assertEquals("Y", e.getHasSound());
		// A fresh row view shows the scene image from the chosen menu and prefixes the friend and
		// address.
		View rowView = list.getAdapter().getView(position, null, list);
		assertEquals(R.drawable.custom_menu3,
				shadowOf(((ImageView) rowView.findViewById(R.id.timeline_list_scene_img)).getDrawable()).getCreatedFromResId());
		assertEquals("我和：张三", ((TextView) rowView.findViewById(R.id.timeline_list_data_mommet_friend)).getText().toString());
		assertEquals("我在：西湖", ((TextView) rowView.findViewById(R.id.timeline_list_data_mommet_address)).getText().toString());
	}

	/**
	 * One diary is written with paper, font, weather, sticker, photo, sound and tag, checked in
	 * the table and the list, then edited to swap the photo and the tag.
	 */
	@Test
	public void writeDiaryAndEditIt() throws Exception {
		Activity main = main();
		click(main, R.id.write_diary_button);
		WriteDiaryActivity write = open(main, WriteDiaryActivity.class);

		click(write, R.id.change_letterpaper_button);
		item(write, R.id.letter_paper_list, 2);
		// The adapter's letterpaperName for position 2 is read here to derive the saved file name
		// below.
		String paper = ((LetterPaperListViewAdapter) ((AdapterView<?>) write.findViewById(R.id.letter_paper_list))
				.getAdapter()).letterpaperName;
		click(write, R.id.change_font_button);
		click(write, R.id.font_right_button);
		// Font colour position 5 is saved as #ff0000, and seek bar progress 5 as font_size 20.
		item(write, R.id.font_color_list, 5);
		((SeekBar) write.findViewById(R.id.diary_seekBar)).setProgress(5);

		click(write, R.id.diary_weather_button);
		DiaryWeatherActivity weather = open(write, DiaryWeatherActivity.class);
		click(weather, R.id.weather_button2);
		click(weather, R.id.face_button4);
		// Sticker position 20 is saved as two3.png.
		item(weather, R.id.diary_paper_gridview, 20);
		click(weather, R.id.header_confirm_button);
		back(write, weather);

		click(write, R.id.diary_photo_button);
		MomentPhotoActivity photo = open(write, MomentPhotoActivity.class);
		takePhoto(photo);
		click(photo, R.id.header_confirm_button);
		back(write, photo);

		click(write, R.id.diary_sound_button);
		MomentSoundActivity sound = open(write, MomentSoundActivity.class);
		// The diary editor allows 180 seconds of sound.
		assertEquals(180, sound.getIntent().getIntExtra("soundLength", 0));
		record(sound, 2);
		click(sound, R.id.header_confirm_button);
		jpeg(new File(audio, shadowOf(sound).getResultIntent().getStringExtra("soundPath")));
		back(write, sound);

		click(write, R.id.change_tag_button);
		MomentTagActivity tag = open(write, MomentTagActivity.class);
		type(tag, R.id.add_tag_edittext, "日常");
		click(tag, R.id.add_tag_button);
		back(write, tag);
		// The picked tag is shown as the editor's title.
		assertEquals("日常", ((TextView) write.findViewById(R.id.header_title_text)).getText().toString());

		type(write, R.id.diary_context_text, "今天很好");
		click(write, R.id.header_confirm_button);
		back(main, write);
		String[] d = row("select _id, category_id, letter_paper, font_style, font_color, font_size, weather, diary_face, sticker,"
				+ " image_path, sound_count, tag_name from diary where context=?", "今天很好");
		// The saved name drops small_, turns each remaining underscore into a hyphen and adds
		// .jpg, so a made-up small_a_b becomes a-b.jpg.
		String letter = paper.replace("small_", "").replace("_", "-") + ".jpg";
		assertEquals(Arrays.asList("10", letter, "#ff0000", "20", "newweather2.png", "diary-mood4.png", "two3.png", "2\"",
				"日常"), Arrays.asList(d[1], d[2], d[4], d[5], d[6], d[7], d[8], d[10], d[11]));
		// font_style is only checked to be set, and the photo name to exist as a file in the
		// images folder.
		assertTrue(d[3] != null && new File(images, d[9]).exists());

		click(main, R.id.diarylist_button);
		Intent intent = shadowOf(main).getNextStartedActivity();
		DiariesActivity diaries = Robolectric.buildActivity(DiariesActivity.class, intent).setup().get();
		ListView list = (ListView) diaries.findViewById(R.id.list);
		DiariesEntity shown = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof DiariesEntity && "今天很好".equals(((DiariesEntity) o).getContext())) {
				shown = (DiariesEntity) o;
			}
		}
		assertEquals("日常", shown.getTagName());
		assertEquals(d[9], shown.getImagePath());

		Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditDiaryActivity.class)
				.putExtra("diaryId", Integer.parseInt(d[0]));
		EditDiaryActivity editor = Robolectric.buildActivity(EditDiaryActivity.class, edit).setup().get();
		click(editor, R.id.diary_photo_button);
		photo = open(editor, MomentPhotoActivity.class);
		// Removing the one photo and taking another leaves a single new name, which must differ
		// from the old one and contain no comma.
		click(photo, R.id.delete_photo_button1);
		takePhoto(photo);
		click(photo, R.id.header_confirm_button);
		back(editor, photo);
		click(editor, R.id.change_tag_button);
		tag = open(editor, MomentTagActivity.class);
		type(tag, R.id.add_tag_edittext, "周末");
		click(tag, R.id.add_tag_button);
		back(editor, tag);
		click(editor, R.id.header_confirm_button);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		String[] changed = row("select image_path, tag_name, sound_count from diary where _id=?", d[0]);
		assertFalse(changed[0].equals(d[9]) || changed[0].contains(","));
		// The sound is untouched by the edit, so sound_count stays 2".
		assertEquals(Arrays.asList("周末", "2\""), Arrays.asList(changed[1], changed[2]));
		assertNotNull(row("select _id from resource where resource_path=?", changed[0]));
	}

	@Test
	public void removingEveryPhotoClearsTheThumbnail() throws Exception {
		main();
		jpeg(new File(images, "p0.jpg"));
		// Screens.add returns the new row's id, which the edit screen opens as diaryId.
		Intent edit = new Intent().putExtra("diaryId", Screens.add("10", "x", new Date(), "p0.jpg", ""));
		for (Activity editor : Arrays.asList(start(WriteDiaryActivity.class, null), start(WriteDiaryWallActivity.class, null),
				start(EditDiaryActivity.class, edit))) {
			ImageView thumbnail = (ImageView) editor.findViewById(R.id.diary_photo_image);
			for (String picked : new String[] { "p0.jpg", "" }) {
				click(editor, R.id.diary_photo_button);
				shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
						new Intent().putExtra("photoName", picked));
				// The picked name is the failure message, so a failing case shows which pick
				// broke.
				assertEquals(picked, picked.isEmpty(), thumbnail.getDrawable() == null);
			}
		}
	}

	@Test
	public void momentWithoutTextPhotoOrSoundIsNotSaved() {
		Activity main = main();
		click(main, R.id.write_moment_button);
		WriteMomentActivity write = open(main, WriteMomentActivity.class);
		click(write, R.id.header_confirm_button);
		assertFalse(write.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// row returns null when nothing matches, which is what this asserts.
		assertNull(row("select _id from diary where category_id='1'"));
	}

	@Test
	public void atMostFivePhotos() throws Exception {
		for (int i = 0; i < 4; i++) {
			jpeg(new File(images, "p" + i + ".jpg"));
		}
		MomentPhotoActivity photo = start(MomentPhotoActivity.class, new Intent().putExtra("photoName", "p0.jpg,p1.jpg,p2.jpg,p3.jpg"));
		click(photo, R.id.choose_photo_button);
		ShadowActivity.IntentForResult choose = shadowOf(photo).getNextStartedActivityForResult();
		// Four of five slots are taken, so the chooser is told one photo may be added.
		assertEquals(1, choose.intent.getIntExtra("photoCount", 0));
		Intent picks = new Intent().putStringArrayListExtra("photoNames", new ArrayList<String>(Arrays.asList(
				jpeg(new File(images, "../g1.jpg")).getPath(), jpeg(new File(images, "../g2.jpg")).getPath())));
		// Two picks come back with one slot free; the five-photo limit turns off both add buttons,
		// and the four names after one deletion show that only one pick was kept.
		shadowOf(photo).receiveResult(choose.intent, Activity.RESULT_OK, picks);
		assertFalse(photo.findViewById(R.id.choose_photo_button).isEnabled());
		assertFalse(photo.findViewById(R.id.take_photo_button).isEnabled());
		// Deleting the first photo frees a slot and turns the camera button back on.
		click(photo, R.id.delete_photo_button1);
		assertTrue(photo.findViewById(R.id.take_photo_button).isEnabled());
		click(photo, R.id.header_confirm_button);
		String[] names = result(photo, "photoName").split(",");
		assertEquals(4, names.length);
		assertEquals("p1.jpg", names[0]);
		// The kept pick is copied into the images folder under a new 14-digit name and takes the
		// last place.
		assertTrue(names[3].matches("\\d{14}_\\d+\\.jpg") && new File(images, names[3]).exists());

		SystemHelper.initImageLoader(RuntimeEnvironment.getApplication());
		ArrayList<ImageItem> bucket = new ArrayList<ImageItem>();
		for (int i = 0; i < 3; i++) {
			bucket.add(new ImageItem());
			bucket.get(i).imagePath = "/g" + i + ".jpg";
		}
		// The grid gets the bucket's items directly and a limit of one.
		ChooseImageGridActivity grid = start(ChooseImageGridActivity.class,
				new Intent().putExtra("imagelist", bucket).putExtra("photoCount", 1));
		item(grid, R.id.gridview, 1);
		// The second pick is over the limit, so a toast is shown and only /g1.jpg is returned.
		item(grid, R.id.gridview, 2);
		assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
		click(grid, R.id.header_confirm_button);
		assertEquals(Arrays.asList("/g1.jpg"), shadowOf(grid).getResultIntent().getStringArrayListExtra("photoNames"));
	}

	@Test
	public void soundTimeIsDigitsAndRecordingStopsAtTheLength() throws Exception {
		MomentSoundActivity sound = start(MomentSoundActivity.class, new Intent().putExtra("soundPath", "")
				.putExtra("soundTime", "").putExtra("soundLength", 2));
		click(sound, R.id.recode_sound_button);
		// Four seconds pass, but recording stops at the 2-second length, so the label reads 2".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("2\"", ((TextView) sound.findViewById(R.id.sound_time_text)).getText().toString());
		click(sound, R.id.header_confirm_button);
		assertEquals("2", result(sound, "soundTime"));
		assertTrue(result(sound, "soundPath").matches("\\d{14}\\.amr"));

		File old = jpeg(new File(audio, "old.amr"));
		// Registers a 5000 ms duration for the file, so the player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(old.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		sound = start(MomentSoundActivity.class, new Intent().putExtra("soundPath", "old.amr").putExtra("soundTime", "5")
				.putExtra("soundLength", 180));
		ImageView file = (ImageView) sound.findViewById(R.id.add_sound_file_image);
		// The first click starts playback and shows the stop icon; the second stops it and shows
		// the play icon again.
		click(sound, R.id.add_sound_file_image);
		assertEquals(R.drawable.stop_play_button, shadowOf(file.getDrawable()).getCreatedFromResId());
		click(sound, R.id.add_sound_file_image);
		assertEquals(R.drawable.start_play_button, shadowOf(file.getDrawable()).getCreatedFromResId());
		click(sound, R.id.delete_sound_button);
		click(sound, R.id.header_confirm_button);
		assertEquals(Arrays.asList("", ""), Arrays.asList(result(sound, "soundPath"), result(sound, "soundTime")));
		// Deleting clears the values it returns but not the file itself.
		assertTrue(old.exists());
	}

	@Test
	public void weatherAndMoodNameForms() {
		Diary moment = new Diary();
		moment.userId = "0";
		moment.categoryId = "1";
		moment.context = "雨天";
		moment.weather = "newweather4.png";
		moment.diaryFace = "diary-mood10.png";
		moment.updateTime = "2026-01-02 10:11:12";
		moment.deleteFlag = "0";
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.addDiary(moment);
		db.closeDB();
		String id = row("select _id from diary where context=?", "雨天")[0];
		EditMomentActivity edit = start(EditMomentActivity.class, new Intent().putExtra("momentId", Integer.parseInt(id)));
		click(edit, R.id.moment_face_button);
		MomentWeatherActivity weather = open(edit, MomentWeatherActivity.class);
		// The stored newweather4.png is shown in the picker as weather button 4 selected.
		assertEquals(R.drawable.moment_weather4_select,
				shadowOf(weather.findViewById(R.id.weather_button4).getBackground()).getCreatedFromResId());
		// Face 10 is replaced by 7, and tapping 7 again clears it, so faceName comes back empty.
		click(weather, R.id.face_button10);
		click(weather, R.id.face_button7);
		click(weather, R.id.face_button7);
		click(weather, R.id.header_confirm_button);
		assertEquals("moment_weather4.png", result(weather, "weatherName"));
		assertEquals("", result(weather, "faceName"));
		back(edit, weather);
		click(edit, R.id.header_confirm_button);
		// Saving converts the weather back to newweather4.png and stores the cleared face as an
		// empty string.
		assertEquals(Arrays.asList("newweather4.png", ""), Arrays.asList(row("select weather, diary_face from diary where _id=?", id)));
	}

	@Test
	public void tappingTheCheckedEntryClearsIt() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// Each name gets one diary tag and one custom menu; the null tag is left out of the tag
		// list, which shows 2.
		for (String name : new String[] { "A", "B", null }) {
			Diary d = new Diary();
			d.tagName = name;
			d.deleteFlag = "0";
			db.addDiary(d);
			CustomMenu menu = new CustomMenu();
			menu.userId = "100";
			menu.menuName = name;
			menu.menuImage = "custom-menu2.png";
			menu.deleteFlag = "0";
			db.addMenu(menu);
		}
		db.closeDB();
		MomentTagActivity tag = start(MomentTagActivity.class, new Intent().putExtra("tagName", "A"));
		assertEquals(2, ((ListView) tag.findViewById(R.id.moment_tag_list)).getCount());
		// With A checked, tapping position 1 returns B, and tapping A at position 0 returns an
		// empty tag.
		item(tag, R.id.moment_tag_list, 1);
		assertEquals("B", result(tag, "tagName"));
		tag = start(MomentTagActivity.class, new Intent().putExtra("tagName", "A"));
		item(tag, R.id.moment_tag_list, 0);
		assertEquals("", result(tag, "tagName"));

		MomentCustonMenuActivity menu = start(MomentCustonMenuActivity.class, new Intent().putExtra("menuName", "B"));
		// With B checked, tapping position 1 returns an empty menuName, and position 2 returns
		// that menu's image.
		item(menu, R.id.custom_menu_list, 1);
		assertEquals("", result(menu, "menuName"));
		menu = start(MomentCustonMenuActivity.class, new Intent().putExtra("menuName", "B"));
		item(menu, R.id.custom_menu_list, 2);
		assertEquals("custom-menu2.png", result(menu, "menuImage"));

		MomentAddressActivity address = start(MomentAddressActivity.class, new Intent().putExtra("addressName", "西湖"));
		// Adding the already-checked 西湖 and tapping it clears the address.
		type(address, R.id.add_address_edittext, "西湖");
		click(address, R.id.add_address_button);
		item(address, R.id.moment_address_list, 0);
		assertEquals("", result(address, "addressName"));
	}
}
