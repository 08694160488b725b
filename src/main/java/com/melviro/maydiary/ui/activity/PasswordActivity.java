/*
 * A four-digit passcode screen driven by an on-screen keypad; its behavior depends on the
 * "passType" extra. Type 0 unlocks, type 1 sets a new code that must be typed twice, and type 2
 * clears the stored code once the current code is entered. Each key press goes through keyClick,
 * which edits the pending code and calls checkCode once four digits are in. checkCode always
 * empties the pending code and redraws the four dots. Outcomes are written to preferences and to
 * static fields of SystemHelper.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * passType 0 unlocks the app, 1 sets a new passcode (entered twice), 2 turns the passcode off.
 */
public class PasswordActivity extends BaseActivity {

	/**
	 * Keypad labels by grid position; keyClick ignores the blank cell at index 9, and "删除" deletes
	 * the last digit.
	 */
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};

	private int passType;

	/**
	 * Digits typed so far, from 0 to 4 characters; keyClick never lets it grow past 4.
	 */
	private String code = "";

	// passType 1: the first entry, waiting for the second
	private String firstCode;

	private TextView warningText;

	/**
	 * Four dot images; the first code.length() of them show the filled drawable.
	 */
	private ImageView[] codeImages = new ImageView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password);

		passType = getIntent().getIntExtra("passType", 0);

		ImageView bg = (ImageView) findViewById(R.id.passcode_bg);
		bg.setBackgroundResource(ImageNameUtil.getDrawableId("com.melviro.maydiary", "passcode_bg" + SystemHelper.getThemeId()));

		codeImages[0] = (ImageView) findViewById(R.id.passcode_image1);
		codeImages[1] = (ImageView) findViewById(R.id.passcode_image2);
		codeImages[2] = (ImageView) findViewById(R.id.passcode_image3);
		codeImages[3] = (ImageView) findViewById(R.id.passcode_image4);
		warningText = (TextView) findViewById(R.id.password_warning_text);
		warningText.setText(passType == 1 ? "请设置4位密码" : "请输入密码");

		GridView gridView = (GridView) findViewById(R.id.passcode_gridview);
		gridView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_password, R.id.text_item_loginpwd, KEYS));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				keyClick(KEYS[position]);
			}
		});

		Button forget = (Button) findViewById(R.id.forget_pwd_button);
		// The forgot-passcode button is offered only on the unlock screen and is hidden for types
		// 1 and 2.
		if (passType == 0) {
			forget.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PasswordActivity.this, ForgetPasscodeActivity.class);
					startActivityForResult(intent, 101);
				}
			});
		} else {
			forget.setVisibility(View.GONE);
		}
		showCode();
	}

	private void keyClick(String key) {
		if (key.equals("删除")) {
			if (code.length() > 0) {
				code = code.substring(0, code.length() - 1);
			}
		} else if (key.length() > 0 && code.length() < 4) {
			code = code + key;
		}
		showCode();
		// Reaching four digits starts the check at once, so the keypad needs no confirm key.
		if (code.length() == 4) {
			checkCode();
		}
	}

	private void checkCode() {
		// The pending code is cleared before any branch runs, so a wrong or mismatched entry
		// starts again from zero dots.
		String entered = code;
		code = "";
		if (passType == 1) {
			// The first pass stores the code and asks for it again. A matching second pass saves
			// it, and a mismatch discards both passes and restarts from the first entry.
			if (firstCode == null) {
				firstCode = entered;
				warningText.setText("请再输入一次");
			} else if (firstCode.equals(entered)) {
				PreferencesUtils.putString(this, "passcode", entered);
				// The account email is saved as "passcodeAnswer" next to the code.
				PreferencesUtils.putString(this, "passcodeAnswer", SystemHelper.getEmail(this));
				SystemHelper.passcode = entered;
				SystemHelper.lock = true;
				setResult(RESULT_OK);
				finish();
			} else {
				firstCode = null;
				warningText.setText("两次输入的密码不一致，请重新设置");
			}
		} else if (entered.equals(SystemHelper.getPasscode())) {
			if (passType == 0) {
				SystemHelper.currLock = false;
			} else {
				PreferencesUtils.putString(this, "passcode", "");
				SystemHelper.passcode = "";
				SystemHelper.lock = false;
				setResult(RESULT_OK);
			}
			finish();
		} else {
			warningText.setText("密码错误，请重新输入");
		}
		showCode();
	}

	private void showCode() {
		for (int i = 0; i < codeImages.length; i++) {
			codeImages[i].setImageResource(i < code.length() ? R.drawable.small_passcode_select : R.drawable.small_passcode_normal);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 10002 from the forgot-passcode screen closes this screen too.
		if (requestCode == 101 && resultCode == 10002) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The lock screen cannot be left with BACK: the app goes to the background instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && passType == 0) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
