/*
 * Drives the account screens under Robolectric against the inherited `server`, then checks what
 * each flow leaves in shared preferences, SystemHelper statics and the server's records.
 * Activities are started through base-class helpers, and each test waits with waitFor or
 * waitForToast before asserting, because the screens' requests complete asynchronously. Most tests
 * call register first, so a user id and stored password already exist. They call newSession before
 * a login that reuses the same device name.
 */
package com.melviro.maydiary.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.view.entity.SettingEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

/** Register, log in, forget and change the password against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestBase {
	/**
	 * The Robolectric application context, so preferences read here are the same ones the
	 * activities write.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void register() {
		// The third argument is true only in registration runs and false in every plain login
		// below.
		LoginActivity login = login("amy@example.com", "secret1", true);
		waitFor(login::isFinishing);
		// 10001 is the result of the registering path; a plain login finishes with 10002 instead.
		assertEquals(10001, shadowOf(login).getResultCode());
		assertEquals("1", PreferencesUtils.getString(ctx, "userId"));
		// The password is stored only in its getEncrpytPwd form, so the expected value runs the
		// same plain text through it rather than comparing it raw.
		assertEquals(SystemHelper.getEncrpytPwd("secret1"), PreferencesUtils.getString(ctx, "password"));
		// The device record can show up on the server after the screen has finished, so it gets
		// its own wait.
		waitFor(() -> server.getDevice("amy@example.com", "device-A") != null);

		// Registering the same email a second time must fail with a toast and leave the screen
		// open.
		login = login("amy@example.com", "secret2", true);
		waitForToast("该邮箱已被注册");
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginWithWrongAndRightPassword() {
		register("amy@example.com", "secret1");
		newSession("device-A");
		// A wrong password gives the error toast without finishing, so the login can be retried in
		// the same test.
		LoginActivity login = login("amy@example.com", "wrong12", false);
		waitForToast("账号或密码错误");
		assertFalse(login.isFinishing());

		login = login("amy@example.com", "secret1", false);
		waitFor(login::isFinishing);
		assertEquals(10002, shadowOf(login).getResultCode());
		assertEquals("1", PreferencesUtils.getString(ctx, "userId"));
		// vipInfo and baiduToken are filled from the login response; a freshly registered account
		// is not VIP, hence "N".
		assertEquals("N", PreferencesUtils.getString(ctx, "vipInfo"));
		assertEquals("local-pcs-1", PreferencesUtils.getString(ctx, "baiduToken"));
		assertNotNull(SystemHelper.sessionId);
	}

	@Test
	public void forgetPassword() {
		register("amy@example.com", "secret1");
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.forgot_pwd_button).performClick();
		// The captured intent is used twice: to start ForgetPwdActivity, and later to hand its
		// result back to the login screen.
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		ForgetPwdActivity forget = start(ForgetPwdActivity.class, intent);
		type(forget, R.id.forget_pwd_email_text, "nobody@example.com");
		forget.findViewById(R.id.reset_pwd_button).performClick();
		// An unknown address is refused with a toast and the screen stays open for another try.
		waitForToast("该邮箱尚未注册");

		type(forget, R.id.forget_pwd_email_text, "amy@example.com");
		forget.findViewById(R.id.reset_pwd_button).performClick();
		waitFor(forget::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());
		// The record holds only amy's address, so the rejected unknown address produced no reset
		// request.
		assertEquals("[amy@example.com]", server.getForgetRequests().toString());
		// The two activities were started separately, so the test delivers the result to login by
		// hand, which triggers its success toast.
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
		waitForToast("密码重置成功！新密码已经发送到您的注册邮箱，请注意查收！");
	}

	@Test
	public void changePassword() {
		register("amy@example.com", "secret1");
		ChangePwdActivity change = start(ChangePwdActivity.class, null);
		type(change, R.id.change_pwd_old_text, "secret9");
		type(change, R.id.change_pwd_new_text1, "newpass1");
		type(change, R.id.change_pwd_new_text2, "newpass1");
		change.findViewById(R.id.change_pwd_button).performClick();
		waitForToast("旧密码输入不正确");

		// Only the old password is retyped; both new-password fields still hold newpass1 from the
		// refused attempt.
		type(change, R.id.change_pwd_old_text, "secret1");
		change.findViewById(R.id.change_pwd_button).performClick();
		waitFor(change::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		assertEquals(SystemHelper.getEncrpytPwd("newpass1"), PreferencesUtils.getString(ctx, "password"));

		// After the change, the server must refuse the old password and accept only the new one.
		newSession("device-A");
		login("amy@example.com", "secret1", false);
		waitForToast("账号或密码错误");
		LoginActivity login = login("amy@example.com", "newpass1", false);
		waitFor(login::isFinishing);
	}

	@Test
	public void vipComesOnlyFromTheServer() {
		// A VIP flag set locally beforehand must be overwritten by the login, so the stored value
		// reflects only what the server returns.
		SystemHelper.setVipInfo(ctx, "Y");
		register("amy@example.com", "secret1");
		LoginActivity login = login("amy@example.com", "secret1", false);
		waitFor(login::isFinishing);
		assertEquals("N", PreferencesUtils.getString(ctx, "vipInfo"));

		server.setVip("amy@example.com", true);
		login = login("amy@example.com", "secret1", false);
		waitFor(login::isFinishing);
		assertEquals("Y", PreferencesUtils.getString(ctx, "vipInfo"));
	}

	@Test
	public void forgottenPasscodeIsClearedByTheAccountLogin() {
		register("amy@example.com", "secret1");
		// A locked app whose passcode recovery answer is the account email; the account password
		// unlocks it below.
		PreferencesUtils.putString(ctx, "passcode", "1234");
		PreferencesUtils.putString(ctx, "passcodeAnswer", "amy@example.com");
		SystemHelper.lock = true;
		// Setting is built and paused first so it sits behind the passcode screen and only
		// refreshes when resumed.
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup().pause();
		ForgetPasscodeActivity forget = start(ForgetPasscodeActivity.class, null);
		type(forget, R.id.forget_passcode_password, "secret1");
		forget.findViewById(R.id.forget_passcode_login).performClick();
		waitFor(forget::isFinishing);
		assertEquals(10002, shadowOf(forget).getResultCode());
		assertEquals("", PreferencesUtils.getString(ctx, "passcode"));
		assertFalse(SystemHelper.lock);
		// The settings screen under it shows the cleared passcode when it comes back to the front.
		AdapterView<?> rows = (AdapterView<?>) setting.resume().get().findViewById(R.id.setting_listview);
		// "N" as the detail of row 5 shows the cleared passcode on the settings screen.
		assertEquals("N", ((SettingEntity) rows.getAdapter().getItem(5)).getDetailName());
	}

	@Test
	public void syncNowFromTheSyncScreen() {
		register("amy@example.com", "secret1");
		Screens.add("1", "同步我", new Date(), "", "");
		start(SyncManagerActivity.class, null).findViewById(R.id.sync_manager_sync_button).performClick();
		DBManager db = new DBManager(ctx);
		// Sync runs in the background, so the test waits until no diary is left with sync status
		// "1"; the DB is closed only after the lambda has stopped using it.
		waitFor(() -> db.queryDiaryBySynStatus("1").isEmpty());
		db.closeDB();
	}
}
