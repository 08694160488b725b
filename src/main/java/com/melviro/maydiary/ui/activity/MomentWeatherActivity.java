/*
 * Lets the user pick at most one weather icon and one mood icon for a moment, then hands the picks
 * back to the caller. The chosen file names arrive as the "weatherName" and "faceName" extras and
 * are kept in two fields. The icon buttons toggle those fields, and the confirm button returns
 * them under the same extra keys. Each tap redraws both icon rows so that the chosen icon shows
 * its "_select" drawable.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.SystemHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Weather and mood of a moment: "moment_weatherN.png" (1..7) and "moment_moodN.png" (1..10), "" for none.
 */
public class MomentWeatherActivity extends BaseActivity {
	/**
	 * Button ids in display order; index i maps to the file name numbered i + 1, so this order
	 * must match the drawable numbering.
	 */
	private static final int[] WEATHER_IDS = { R.id.weather_button1, R.id.weather_button2, R.id.weather_button3,
			R.id.weather_button4, R.id.weather_button5, R.id.weather_button6, R.id.weather_button7 };
	private static final int[] FACE_IDS = { R.id.face_button1, R.id.face_button2, R.id.face_button3,
			R.id.face_button4, R.id.face_button5, R.id.face_button6, R.id.face_button7, R.id.face_button8,
			R.id.face_button9, R.id.face_button10 };
	/**
	 * An empty string means no weather is chosen; the field is never null after onCreate, because
	 * showGroup calls equals on it.
	 */
	private String weatherName;
	private String faceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moment_weather);

		((TextView) findViewById(R.id.header_title_text)).setText(R.string.custom_weather_title);
		((ImageView) findViewById(R.id.header_bg_image)).setBackgroundResource(SystemHelper.getHeaderImage());
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(SystemHelper.getbackImage());
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button rightButton = (Button) findViewById(R.id.header_confirm_button);
		rightButton.setBackgroundResource(SystemHelper.getRightImage(1));
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("weatherName", weatherName);
				intent.putExtra("faceName", faceName);
				// Only this path sets RESULT_OK; the back button finishes without a result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		weatherName = getIntent().getStringExtra("weatherName");
		faceName = getIntent().getStringExtra("faceName");
		// Turning null into "" keeps the equals calls in showGroup from failing and lets a missing
		// extra mean nothing is selected.
		if (weatherName == null) {
			weatherName = "";
		}
		if (faceName == null) {
			faceName = "";
		}
		for (int i = 0; i < WEATHER_IDS.length; i++) {
			final String name = "moment_weather" + (i + 1) + ".png";
			findViewById(WEATHER_IDS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Tapping the selected icon again clears it, and tapping another icon replaces
					// it; with "moment_weather3.png" selected, a tap on button 3 gives "".
					weatherName = name.equals(weatherName) ? "" : name;
					showButtons();
				}
			});
		}
		for (int i = 0; i < FACE_IDS.length; i++) {
			final String name = "moment_mood" + (i + 1) + ".png";
			findViewById(FACE_IDS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					faceName = name.equals(faceName) ? "" : name;
					showButtons();
				}
			});
		}
		// First draw, so that icons preselected through the intent appear highlighted.
		showButtons();
	}

	private void showButtons() {
		showGroup(WEATHER_IDS, "moment_weather", weatherName);
		showGroup(FACE_IDS, "moment_mood", faceName);
	}

	/**
	 * Builds each drawable name from prefix plus the 1-based index. For example, prefix
	 * "moment_mood" and i = 2 give "moment_mood3", or "moment_mood3_select" when selected is
	 * "moment_mood3.png". The id is then looked up by name.
	 */
	private void showGroup(int[] ids, String prefix, String selected) {
		for (int i = 0; i < ids.length; i++) {
			String name = prefix + (i + 1);
			if (selected.equals(name + ".png")) {
				name += "_select";
			}
			findViewById(ids[i]).setBackgroundResource(ImageNameUtil.getDrawableId("com.melviro.maydiary", name));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
