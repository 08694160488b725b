/*
 * Builds the guide in one loop that inflates a page per image and adds it to a ViewFlipper. Each
 * page's image listener advances the shared flipper, and each page has its own start button,
 * visible only on the last page.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * First-start guide: six pages, a tap shows the next one; the start button on the last page
 * stores firstStart=false and opens the cover.
 */
public class CommonGuideActiviy extends BaseActivity {
	private static final int[] GUIDE_IMAGES = {R.drawable.common_guide_1, R.drawable.common_guide_2,
			R.drawable.common_guide_3, R.drawable.common_guide_4, R.drawable.common_guide_5, R.drawable.common_guide_6};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_guide);

		final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.common_guide_viewflow);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			// Inflating with the flipper as parent but not attached keeps the page's layout params
			// for the later addView.
			View page = inflater.inflate(R.layout.common_guide_img_item, flipper, false);
			View image = page.findViewById(R.id.ScrollView01);
			image.setBackgroundResource(GUIDE_IMAGES[i]);
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// On the last page a tap does nothing, so the flipper never wraps back to the
					// first image.
					if (flipper.getDisplayedChild() < GUIDE_IMAGES.length - 1) {
						flipper.showNext();
					}
				}
			});
			Button start = (Button) page.findViewById(R.id.start_button);
			if (i < GUIDE_IMAGES.length - 1) {
				// GONE on every page but the last; its listener is still set but cannot be reached
				// while hidden.
				start.setVisibility(View.GONE);
			}
			start.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PreferencesUtils.putBoolean(CommonGuideActiviy.this, "firstStart", false);
					startActivity(new Intent(CommonGuideActiviy.this, CoverActivity.class));
					// finish removes the guide from the back stack, so BACK on the cover does not
					// return here.
					finish();
				}
			});
			flipper.addView(page);
		}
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
