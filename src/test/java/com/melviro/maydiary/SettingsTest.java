/*
 * Drives the passcode lock, the settings screen, the daily reminder and the sync options through
 * real activity lifecycles under Robolectric, handing each screen's result back to the screen that
 * started it. State shared across screens lives in SystemHelper static fields and in values stored
 * through PreferencesUtils. resetStatics runs around every test so static state starts the same
 * whatever the test order. Helpers build screens from the last started intent, click list rows by
 * position and type passcodes on the keypad grid. foreground sets whether the shadow
 * ActivityManager reports the app process in front, which the lock test uses to act out leaving
 * and returning to the app.
 */
package com.melviro.maydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.ui.activity.ChangePwdActivity;
import com.melviro.maydiary.ui.activity.ForgetPasscodeActivity;
import com.melviro.maydiary.ui.activity.LoginActivity;
import com.melviro.maydiary.ui.activity.MainActivity;
import com.melviro.maydiary.ui.activity.PasswordActivity;
import com.melviro.maydiary.ui.activity.SettingActivity;
import com.melviro.maydiary.ui.activity.SyncManagerActivity;
import com.melviro.maydiary.ui.activity.TixingActivity;
import com.melviro.maydiary.ui.activity.TixingReceiver;
import com.melviro.maydiary.ui.activity.WhatIsSyncActivity;
import com.melviro.maydiary.view.entity.SettingEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Passcode lock, settings (theme, diary wall, account), the reminder and the sync options. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The Robolectric application context, used for stored preferences and for every system
	 * service shadowed below.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Runs both before and after each test, putting the static SystemHelper fields back to active,
	 * unlocked, no passcode, no e-mail and theme 1.
	 */
	@Before
	@After
	public void resetStatics() {
		SystemHelper.isActive = true;
		SystemHelper.lock = false;
		SystemHelper.currLock = false;
		SystemHelper.passcode = null;
		SystemHelper.diaryEmail = null;
		SystemHelper.setThemeId(1);
	}

	/** App start through guide and cover to the main screen, with the app in the foreground. */
	private ActivityController<MainActivity> openMain() {
		// The process must be reported in front before the screens start, otherwise later stops
		// could be taken as leaving the app.
		foreground(true);
		Activity guide = StartTest.startApp();
		guide.findViewById(R.id.start_button).performClick();
		Activity cover = StartTest.next(guide);
		cover.findViewById(R.id.cover_lock_button).performClick();
		// Builds MainActivity from the intent the cover actually started, so any extras it carries
		// reach the screen.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(cover).getNextStartedActivity()).setup();
	}

	private void foreground(boolean yes) {
		// A single process entry named after the app's package, with pid 1.
		RunningAppProcessInfo p = new RunningAppProcessInfo(ctx.getPackageName(), 1, new String[] {ctx.getPackageName()});
		// IMPORTANCE_CACHED stands for the app sitting in the background after Home.
		p.importance = yes ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
		// Replaces the whole process list, so this entry is the only one the ActivityManager
		// reports.
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	/** Starts the activity the given one started last, for a result if it asked for one. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		// peek leaves the intent queued, so callers can still read its extras afterwards, as the
		// passType checks do, and must consume it themselves before a later peek can see a newer
		// start.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the new activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static void clickRow(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// getView with a null convertView inflates a fresh row, and the position also serves as
		// the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String settingDetail(Activity setting, int position) {
		AdapterView<?> list = (AdapterView<?>) setting.findViewById(R.id.setting_listview);
		// The detail text of a settings row, which the toggle rows show as "Y" or "N".
		return ((SettingEntity) list.getAdapter().getItem(position)).getDetailName();
	}

	private static void type(Activity password, String keys) {
		for (char c : keys.toCharArray()) {
			// Keypad mapping: '1' to '9' click positions 0 to 8, '0' clicks 10 and 'x' clicks 11;
			// for example "12x" clicks 0, 1 and 11. Position 9 is never typed.
			clickRow(password, R.id.passcode_gridview, c == 'x' ? 11 : c == '0' ? 10 : c - '1');
		}
	}

	private static String warning(Activity password) {
		return ((TextView) password.findViewById(R.id.password_warning_text)).getText().toString();
	}

	/** Opens settings from the main screen (request 107). */
	private static ActivityController<SettingActivity> openSetting(Activity main) {
		main.findViewById(R.id.setting_button).performClick();
		// Checks the request code without consuming the intent, so started() can still peek the
		// same one.
		assertEquals(107, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		return started(main, SettingActivity.class);
	}

	/** Leaves settings with its back button and hands its result to the main screen. */
	private static int closeSetting(Activity main, Activity setting) {
		setting.findViewById(R.id.header_goback_button).performClick();
		assertTrue(setting.isFinishing());
		int code = shadowOf(setting).getResultCode();
		// Taking main's pending request here consumes it and pairs the result with request 107;
		// the code returned is what settings chose, 10001 or 10002 in these tests.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, code, null);
		return code;
	}

	@Test
	public void passcodeLock() {
		ActivityController<MainActivity> mc = openMain();
		// The e-mail must be set before the passcode is created, because it is saved as the
		// passcode answer and later fills the forget screen.
		SystemHelper.setEmail(ctx, "may@example.com");
		ActivityController<SettingActivity> sc = openSetting(mc.get());
		SettingActivity setting = sc.get();
		// Row 5 is the passcode row; "N" while no passcode is stored.
		assertEquals("N", settingDetail(setting, 5));
		clickRow(setting, R.id.setting_listview, 5);
		Activity set = started(setting, PasswordActivity.class).get();
		// passType 1 is the set mode: the first four digits only ask for a second entry, and the
		// matching second entry stores the code and finishes.
		assertEquals(1, shadowOf(setting).peekNextStartedActivity().getIntExtra("passType", -1));
		type(set, "1234");
		assertEquals("请再输入一次", warning(set));
		type(set, "1234");
		assertTrue(set.isFinishing());
		assertEquals("1234", PreferencesUtils.getString(ctx, "passcode", ""));
		assertEquals("may@example.com", PreferencesUtils.getString(ctx, "passcodeAnswer", ""));
		// Hands RESULT_OK back so the pending request is consumed; the pause and resume then
		// reload the list so row 5 reads "Y".
		shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		sc.pause().resume();
		assertEquals("Y", settingDetail(setting, 5));

		// Screens stopping while the app stays in front do not lock.
		mc.pause().stop();
		assertTrue(SystemHelper.isActive);
		// Home, then back to the app.
		foreground(false);
		sc.pause().stop();
		foreground(true);
		sc.restart().resume();
		ActivityController<PasswordActivity> lc = started(setting, PasswordActivity.class);
		// passType 0 is the unlock mode; this call also consumes the intent started() only peeked.
		assertEquals(0, shadowOf(setting).getNextStartedActivity().getIntExtra("passType", -1));
		Activity lock = lc.get();
		type(lock, "4321");
		// A wrong code shows the warning and keeps the lock screen open.
		assertEquals("密码错误，请重新输入", warning(lock));
		assertFalse(lock.isFinishing());
		type(lock, "1234");
		assertTrue(lock.isFinishing());
		// The correct code finishes the lock and clears the current-lock flag.
		assertFalse(SystemHelper.currLock);

		// Locked again; "forget" opens ForgetPasscodeActivity with the account e-mail, whose 10002 ends the lock.
		foreground(false);
		sc.pause().stop();
		foreground(true);
		sc.restart().resume();
		lock = started(setting, PasswordActivity.class).get();
		// Consumes the lock intent here, otherwise the peek after the next row click would still
		// return this old passType 0 start instead of the new one.
		shadowOf(setting).getNextStartedActivity();
		lock.findViewById(R.id.forget_pwd_button).performClick();
		Activity forget = started(lock, ForgetPasscodeActivity.class).get();
		assertEquals("may@example.com", ((EditText) forget.findViewById(R.id.forget_passcode_email)).getText().toString());
		// Result code 10002 from the forget screen is enough to finish the lock without typing the
		// code.
		shadowOf(lock).receiveResult(shadowOf(lock).getNextStartedActivityForResult().intent, 10002, null);
		assertTrue(lock.isFinishing());

		// Turn it off in settings.
		clickRow(setting, R.id.setting_listview, 5);
		Activity off = started(setting, PasswordActivity.class).get();
		// passType 2 is the turn-off mode: the right code stores an empty passcode, clears the
		// lock flag and returns RESULT_OK.
		assertEquals(2, shadowOf(setting).peekNextStartedActivity().getIntExtra("passType", -1));
		type(off, "1234");
		assertTrue(off.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(off).getResultCode());
		// The stored value becomes an empty string rather than being removed, which the null
		// default here tells apart.
		assertEquals("", PreferencesUtils.getString(ctx, "passcode", null));
		assertFalse(SystemHelper.lock);
		shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		sc.pause().resume();
		assertEquals("N", settingDetail(setting, 5));
	}

	@Test
	public void launcherStartShowsTheLockOnlyWithAPasscode() {
		Activity guide = StartTest.startApp();
		guide.findViewById(R.id.start_button).performClick();
		// With no passcode stored, the cover starts nothing by itself.
		assertNull(shadowOf(StartTest.next(guide)).getNextStartedActivity());
		PreferencesUtils.putString(ctx, "passcode", "1234");
		// Clearing the statics makes the static passcode null again, so the lock on the next
		// launch can only come from the stored value.
		resetStatics();
		// The guide was already passed, so this launch reaches the cover, and the cover starts the
		// unlock screen.
		Intent lock = shadowOf(StartTest.startApp()).getNextStartedActivity();
		assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(0, lock.getIntExtra("passType", -1));
	}

	@Test
	public void themeAndDiaryWall() {
		MainActivity main = openMain().get();
		Activity setting = openSetting(main).get();
		// Row 7 opens the theme dialog; the third button stores theme 3 and dismisses it.
		clickRow(setting, R.id.setting_listview, 7);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.theme_setting_button3).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(3, PreferencesUtils.getInt(ctx, "currentTheme", 0));
		// A theme change returns 10002, and main rebuilds in theme 3, whose layout has the week
		// text that themes 1, 4, 5 and 6 lack.
		assertEquals(10002, closeSetting(main, setting));
		assertNotNull(main.findViewById(R.id.up_week_text));

		setting = openSetting(main).get();
		assertEquals("Y", settingDetail(setting, 6));
		// Row 6 is the diary wall toggle; its change alone returns 10001 and main hides the wall
		// button.
		clickRow(setting, R.id.setting_listview, 6);
		assertEquals("N", settingDetail(setting, 6));
		assertEquals(10001, closeSetting(main, setting));
		assertEquals(View.GONE, main.findViewById(R.id.diary_wall_button).getVisibility());

		setting = openSetting(main).get();
		clickRow(setting, R.id.setting_listview, 6);
		assertEquals(10001, closeSetting(main, setting));
		// Toggling again stores "Y" and main shows the button again.
		assertEquals("Y", PreferencesUtils.getString(ctx, "diarywallFlag"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.diary_wall_button).getVisibility());
	}

	@Test
	public void reminder() {
		MainActivity main = openMain().get();
		Activity setting = openSetting(main).get();
		clickRow(setting, R.id.setting_listview, 4);
		// Row 4 opens the reminder screen with request 104.
		assertEquals(104, shadowOf(setting).peekNextStartedActivityForResult().requestCode);
		Activity tixing = started(setting, TixingActivity.class).get();

		// Row 1 opens the time picker; pressing its positive button saves the time and schedules
		// the alarm.
		clickRow(tixing, R.id.tixing_listview, 1);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// This minute has begun, so the first reminder is tomorrow at this time.
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
		picker.updateTime(hour, minute);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals(hour, PreferencesUtils.getInt(ctx, "tixingHour", 0));
		// The minute is stored under the key "tixingMintue", spelled as the app writes it.
		assertEquals(minute, PreferencesUtils.getInt(ctx, "tixingMintue", 0));
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(shadowOf(am).getNextScheduledAlarm().getTriggerAtMs());
		assertEquals(Arrays.asList(hour, minute), Arrays.asList(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
		// The alarm has the chosen hour and minute and falls after now, so it is never set in the
		// past.
		assertTrue(at.after(now));

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Row 0 toggles the flag; turning it off cancels the alarm, and a fired broadcast then
		// posts no notification.
		clickRow(tixing, R.id.tixing_listview, 0);
		assertEquals("N", PreferencesUtils.getString(ctx, "tixingFlag", ""));
		assertNull(shadowOf(am).getNextScheduledAlarm());
		fireReminder();
		assertEquals(0, shadowOf(nm).size());

		// Turning it back on reschedules the alarm, and the broadcast posts one notification whose
		// tap intent opens AppStart.
		clickRow(tixing, R.id.tixing_listview, 0);
		assertEquals("Y", PreferencesUtils.getString(ctx, "tixingFlag", ""));
		assertNotNull(shadowOf(am).getNextScheduledAlarm());
		fireReminder();
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		assertEquals("MayDiary", shadowOf(all.get(0)).getContentTitle().toString());
		assertEquals("每日提醒", shadowOf(all.get(0)).getContentText().toString());
		assertEquals(AppStart.class.getName(),
				shadowOf(all.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		tixing.findViewById(R.id.header_goback_button).performClick();
		// Leaving the reminder screen returns 10001 to settings.
		assertEquals(10001, shadowOf(tixing).getResultCode());
	}

	private void fireReminder() {
		ctx.sendBroadcast(new Intent("ELITOR_CLOCK"));
		// The broadcast is delivered through the main looper, so it must be idled for the receiver
		// to run before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void syncOptions() {
		MainActivity main = openMain().get();
		Activity setting = openSetting(main).get();
		// Row 2 opens the sync manager.
		clickRow(setting, R.id.setting_listview, 2);
		SyncManagerActivity sync = started(setting, SyncManagerActivity.class).get();
		network(ConnectivityManager.TYPE_WIFI);
		// Auto sync needs a stored token; with wifi-only on by default it also needs a wifi
		// connection, so wifi without a token, then mobile with a token, both give false.
		assertFalse(SystemHelper.canAutosync(sync));
		PreferencesUtils.putString(ctx, "baiduToken", "token");
		assertTrue(SystemHelper.canAutosync(sync));
		network(ConnectivityManager.TYPE_MOBILE);
		assertFalse(SystemHelper.canAutosync(sync));

		// Row 1 turns wifi-only off, so mobile data is now enough.
		clickRow(sync, R.id.sync_manager_listview, 1);
		assertEquals("N", PreferencesUtils.getString(ctx, "wifiSync"));
		assertTrue(SystemHelper.canAutosync(sync));
		// Row 0 turns auto sync off, which gives false whatever the network.
		clickRow(sync, R.id.sync_manager_listview, 0);
		assertEquals("N", PreferencesUtils.getString(ctx, "autoSync"));
		assertFalse(SystemHelper.canAutosync(sync));
		clickRow(sync, R.id.sync_manager_listview, 0);
		// With both options back on, mobile data is refused again.
		clickRow(sync, R.id.sync_manager_listview, 1);
		assertEquals("Y", PreferencesUtils.getString(ctx, "wifiSync"));
		assertFalse(SystemHelper.canAutosync(sync));

		// The sync button asks for a login first while no account is set.
		sync.findViewById(R.id.sync_manager_sync_button).performClick();
		assertEquals("登录后才可以使用这项功能哦！", ShadowToast.getTextOfLatestToast());
		sync.findViewById(R.id.sync_manager_what_sync_button).performClick();
		started(sync, WhatIsSyncActivity.class);
	}

	private void network(int type) {
		// A connected, available network of the given type, subtype 0, set as the active network.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void passcodeRules() {
		Intent set = new Intent(ctx, PasswordActivity.class).putExtra("passType", 1);
		// Built directly in set mode, without going through settings.
		Activity a = Robolectric.buildActivity(PasswordActivity.class, set).setup().get();
		// The forget button is hidden in set mode.
		assertEquals(View.GONE, a.findViewById(R.id.forget_pwd_button).getVisibility());
		type(a, "1234");
		type(a, "4321");
		assertEquals("两次输入的密码不一致，请重新设置", warning(a));
		assertFalse(a.isFinishing());
		// After the mismatch nothing is stored, and the next four digits count as a new first
		// entry.
		assertNull(PreferencesUtils.getString(ctx, "passcode"));
		type(a, "5678");
		assertEquals("请再输入一次", warning(a));

		// These statics stand for a passcode already in use, which the turn-off mode checks
		// against.
		SystemHelper.passcode = "1234";
		SystemHelper.lock = true;
		// putExtra changes the same intent, so each later build replaces passType on it: 2 here, 0
		// below.
		Activity off = Robolectric.buildActivity(PasswordActivity.class, set.putExtra("passType", 2)).setup().get();
		type(off, "1299");
		assertEquals("密码错误，请重新输入", warning(off));
		assertFalse(off.isFinishing());
		// A wrong code in turn-off mode keeps the lock on.
		assertTrue(SystemHelper.lock);

		Activity lock = Robolectric.buildActivity(PasswordActivity.class, set.putExtra("passType", 0)).setup().get();
		// "12x" deletes the 2, leaving one filled digit image.
		type(lock, "12x");
		assertEquals(R.drawable.small_passcode_select, digitImage(lock, R.id.passcode_image1));
		assertEquals(R.drawable.small_passcode_normal, digitImage(lock, R.id.passcode_image2));
		// The back key does not close the unlock screen.
		lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(lock.isFinishing());
		// The kept 1 plus "234" makes 1234, which matches and finishes the screen.
		type(lock, "234");
		assertTrue(lock.isFinishing());
	}

	private static int digitImage(Activity a, int id) {
		// getCreatedFromResId gives the drawable resource the image was loaded from.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingResultAndAccount() {
		// Built directly, without the main screen starting it.
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("登录账号", ((SettingEntity) ((AdapterView<?>) setting.findViewById(R.id.setting_listview))
				.getAdapter().getItem(1)).getSettingName());
		// Row 1 is the account row; logged out, it opens LoginActivity with request 105.
		clickRow(setting, R.id.setting_listview, 1);
		assertEquals(105, shadowOf(setting).peekNextStartedActivityForResult().requestCode);
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		// Stores an account e-mail, user id and token, then returns 10002 from login to act out a
		// successful login.
		SystemHelper.setEmail(ctx, "may@example.com");
		SystemHelper.setUserId(ctx, "7");
		PreferencesUtils.putString(ctx, "baiduToken", "token");
		shadowOf(setting).receiveResult(new Intent(ctx, LoginActivity.class), 10002, null);
		clickRow(setting, R.id.setting_listview, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Logged in, row 1 shows a dialog whose item 0 opens ChangePwdActivity with request 106.
		shadowOf(dialog).clickOnItem(0);
		assertEquals(106, shadowOf(setting).peekNextStartedActivityForResult().requestCode);
		assertEquals(ChangePwdActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		clickRow(setting, R.id.setting_listview, 1);
		// Item 1 logs out, which empties the account e-mail.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("", SystemHelper.getEmail(setting));
		// After a restart (statics as a new process has them) the app is still logged out.
		SystemHelper.diaryEmail = null;
		SystemHelper.userId = null;
		assertEquals("", SystemHelper.getEmail(setting));
		// A missing user id reads as "0", and auto sync is off without an account.
		assertEquals("0", SystemHelper.getUserId(setting));
		assertFalse(SystemHelper.canAutosync(setting));
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(setting.isFinishing());
		// Back with no setting changed gives RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());

		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		clickRow(setting, R.id.setting_listview, 6);
		clickRow(setting, R.id.setting_listview, 7);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.theme_setting_button6).performClick();
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The diary wall and the theme both changed, and the result is 10002, the theme code, not
		// 10001.
		assertEquals(10002, shadowOf(setting).getResultCode());
		assertEquals(6, SystemHelper.getThemeId());
	}

	@Test
	public void reminderFlagDefaultsToOn() {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// No reminder flag is stored, yet calling the receiver directly posts a notification, so a
		// missing flag counts as on.
		new TixingReceiver().onReceive(ctx, new Intent("ELITOR_CLOCK"));
		assertEquals(1, shadowOf(nm).size());
	}
}
