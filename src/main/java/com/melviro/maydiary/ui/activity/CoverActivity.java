/*
 * Draws the cover and its enter button from drawables named after the current theme ID, then
 * starts MainActivity for a result. When that returns result code 1, showTheme runs again, so a
 * theme picked meanwhile appears on the cover.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.SystemHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Themed cover; its button opens the main screen, whose result 1 (theme changed) redraws the
 * cover. BACK twice leaves the app.
 */
public class CoverActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every start lands here: it counts as coming to the foreground, so onResume shows the lock.
		SystemHelper.isActive = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cover_page);

		Button enter = (Button) findViewById(R.id.cover_lock_button);
		enter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 100 is what onActivityResult checks before redrawing.
				startActivityForResult(new Intent(CoverActivity.this, MainActivity.class), 100);
			}
		});
		showTheme();
	}

	private void showTheme() {
		int themeId = SystemHelper.getThemeId();
		ImageView cover = (ImageView) findViewById(R.id.cover_page_image);
		// Names are built from the theme ID, e.g. theme 2 gives cover2 and cover_lock2; a name
		// with no drawable yields ID 0.
		cover.setImageResource(ImageNameUtil.getDrawableId("com.melviro.maydiary", "cover" + themeId));
		findViewById(R.id.cover_lock_button).setBackgroundResource(
				ImageNameUtil.getDrawableId("com.melviro.maydiary", "cover_lock" + themeId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == 1) {
			showTheme();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SystemHelper.dc2Exit(keyCode, event, this);
			// Returning true consumes BACK, so the default finish never runs and leaving is left
			// to dc2Exit.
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
