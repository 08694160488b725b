package com.melviro.maydiary.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.server.MayDiaryServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Starts the MayDiaryOnLine stand-in, points the app at it and waits for its answers. */
abstract class ServerTestBase {
	MayDiaryServer server;
	File pcsRoot;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; getBaseUrl reports the one it chose.
		server = new MayDiaryServer().start(0);
		System.setProperty("maydiary.server", server.getBaseUrl());
		// A new temporary folder for each test, so uploads from one test never show in another.
		pcsRoot = Files.createTempDirectory("pcs").toFile();
		System.setProperty("maydiary.pcs.root", pcsRoot.getPath());
		// Every test starts as device-A with nothing logged in.
		newSession("device-A");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Forgets what SystemHelper keeps in statics, as a fresh process would. */
	static void newSession(String udid) {
		SystemHelper.deviceId = udid;
		SystemHelper.sessionId = null;
		SystemHelper.diaryEmail = null;
		SystemHelper.password = null;
		SystemHelper.userId = null;
		SystemHelper.vipInfo = null;
	}

	/** Idles the main looper until the condition holds: the xUtils stand-in answers from a worker thread. */
	static void waitFor(BooleanSupplier done) {
		// At most 400 rounds of 25 ms, about 10 s; the condition is checked before each idle and
		// once more by the assert.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Fills in LoginActivity and presses login or register (confirming the dialog); returns the screen. */
	static LoginActivity login(String email, String pwd, boolean register) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.email_edit_text, email);
		type(login, R.id.password_edit_text, pwd);
		// Registering shows a confirmation dialog, which has to be confirmed before anything is
		// sent.
		login.findViewById(register ? R.id.register_button : R.id.login_button).performClick();
		if (register) {
			confirmDialog();
		}
		return login;
	}

	static void register(String email, String pwd) {
		LoginActivity login = login(email, pwd, true);
		// The login screen finishing is the sign that registration went through.
		waitFor(login::isFinishing);
	}
}
