/*
 * Settings screen built as a list of rows whose meaning depends only on position; itemClick
 * dispatches on the row index that initData lays out. initData rebuilds the rows from preferences
 * and SystemHelper state on every onResume and after in-place changes, so values changed in other
 * screens show on return. Theme and diary-wall changes are only recorded in flags here. They are
 * reported to the caller through the result code when the screen is left by the header back button
 * or the BACK key.
 */
package com.melviro.maydiary.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.SettingListViewAdapter;
import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.view.entity.SettingEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings: returns 10002 when the theme changed, else 10001 when the diary-wall switch changed.
 */
public class SettingActivity extends BaseActivity {

	/**
	 * Six theme buttons; button i saves theme number i + 1.
	 */
	private static final int[] THEME_BUTTONS = {R.id.theme_setting_button1, R.id.theme_setting_button2,
			R.id.theme_setting_button3, R.id.theme_setting_button4, R.id.theme_setting_button5, R.id.theme_setting_button6};

	private List<SettingEntity> settingList = new ArrayList<SettingEntity>();

	private SettingListViewAdapter settingAdapter;

	/**
	 * Set once a theme is picked; it takes priority over wallChanged in goback.
	 */
	private boolean themeChanged = false;

	private boolean wallChanged = false;

	/**
	 * Kept in a field so a theme button's listener can close the dialog that contains it.
	 */
	private AlertDialog themeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_main);

		TextView headerTitle = (TextView) findViewById(R.id.header_title_text);
		headerTitle.setText(R.string.setting_title);
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		Button confirmButton = (Button) findViewById(R.id.header_confirm_button);
		confirmButton.setVisibility(View.GONE);
		// Applies the current theme's header images; called again after a theme change so the
		// header updates at once.
		initHeader();

		ListView listView = (ListView) findViewById(R.id.setting_listview);
		settingAdapter = new SettingListViewAdapter(this, android.R.layout.simple_expandable_list_item_1, settingList);
		listView.setAdapter(settingAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(position);
			}
		});
	}

	private void initHeader() {
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(SystemHelper.getHeaderImage());
		findViewById(R.id.header_goback_button).setBackgroundResource(SystemHelper.getbackImage());
	}

	/**
	 * Rows by position: 0 header, 1 account, 2 sync, 3 header, 4 reminder, 5 passcode, 6 diary wall, 7 theme.
	 */
	private void initData() {
		// The list is cleared and refilled in place because the adapter holds this same list
		// object.
		settingList.clear();
		String email = SystemHelper.getEmail(this);
		addRow("N", 0, "账号", null);
		// The account row shows the email when one is stored, otherwise the login prompt string.
		addRow("Y", R.drawable.setting_header, email.length() > 0 ? email : getString(R.string.login_info), "D");
		addRow("Y", R.drawable.setting_header, getString(R.string.sync_manager), "D");
		addRow("N", 0, "通用", null);
		addRow("Y", R.drawable.setting_tixing, getString(R.string.tixing_title), "D");
		// Switch rows carry "Y" or "N" as their detail, other data rows carry "D", and header rows
		// carry null.
		addRow("Y", R.drawable.setting_lock, "密码锁", SystemHelper.lock ? "Y" : "N");
		addRow("Y", R.drawable.setting_dw, "显示日记墙", SystemHelper.getDWFlag(this, 3) ? "Y" : "N");
		addRow("Y", R.drawable.setting_skin, getString(R.string.theme_setting_title), "D");
		// initData first runs from onResume, after onCreate has created the adapter; this check
		// covers any earlier call.
		if (settingAdapter != null) {
			settingAdapter.notifyDataSetChanged();
		}
	}

	private void addRow(String isData, int icon, String name, String detail) {
		SettingEntity entity = new SettingEntity();
		entity.setIsData(isData);
		entity.setIconName(icon);
		entity.setSettingName(name);
		entity.setDetailName(detail);
		settingList.add(entity);
	}

	private void itemClick(int position) {
		// Positions 0 and 3 are header rows, so clicks on them do nothing.
		if (position == 1) {
			if (SystemHelper.getEmail(this).length() > 0) {
				accountDialog();
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), 105);
			}
		} else if (position == 2) {
			startActivity(new Intent(this, SyncManagerActivity.class));
		} else if (position == 4) {
			startActivityForResult(new Intent(this, TixingActivity.class), 104);
		} else if (position == 5) {
			Intent intent = new Intent(this, PasswordActivity.class);
			// With the lock on, the passcode screen opens in clearing mode (2); otherwise it opens
			// in setting mode (1).
			intent.putExtra("passType", SystemHelper.lock ? 2 : 1);
			startActivityForResult(intent, 108);
		} else if (position == 6) {
			// Flips the stored "diarywallFlag" between "Y" and "N" based on the current value,
			// then rebuilds the rows so the switch redraws.
			PreferencesUtils.putString(this, "diarywallFlag", SystemHelper.getDWFlag(this, 3) ? "N" : "Y");
			wallChanged = true;
			initData();
		} else if (position == 7) {
			themeDialog();
		}
	}

	private void accountDialog() {
		String[] items = {getString(R.string.change_account_pwd_button), getString(R.string.logout_account)};
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					startActivityForResult(new Intent(SettingActivity.this, ChangePwdActivity.class), 106);
				} else {
					SystemHelper.logout();
					// What LoginActivity stored goes too, so a restart stays logged out.
					SystemHelper.setEmail(SettingActivity.this, "");
					SystemHelper.setPassword("", SettingActivity.this);
					SystemHelper.setUserId(SettingActivity.this, "0");
					SystemHelper.setVipInfo(SettingActivity.this, "N");
					PreferencesUtils.putString(SettingActivity.this, "baiduPcs", "");
					PreferencesUtils.putString(SettingActivity.this, "baiduToken", "");
					// Rebuilding the rows makes the account row fall back to the login prompt.
					initData();
				}
			}
		}).show();
	}

	private void themeDialog() {
		View view = getLayoutInflater().inflate(R.layout.theme_setting_main, null);
		for (int i = 0; i < THEME_BUTTONS.length; i++) {
			final int theme = i + 1;
			view.findViewById(THEME_BUTTONS[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The theme is saved both in preferences and in SystemHelper; only the header
					// is redrawn here, and the list is not rebuilt.
					PreferencesUtils.putInt(SettingActivity.this, "currentTheme", theme);
					SystemHelper.setThemeId(theme);
					themeChanged = true;
					initHeader();
					themeDialog.dismiss();
				}
			});
		}
		themeDialog = new AlertDialog.Builder(this).setTitle(R.string.theme_setting_title).setView(view).show();
	}

	private void goback() {
		// 10002 wins when both flags are set; with neither set, no result is set before finishing.
		if (themeChanged) {
			setResult(10002);
		} else if (wallChanged) {
			setResult(10001);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK goes through goback so the result code is set before the screen finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on each resume picks up login, passcode and other changes made in the screens
		// started from here.
		initData();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
