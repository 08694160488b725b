/*
 * Picks one tag for a moment, either from the tags stored in DBManager or from new text, and
 * returns it as the "tagName" result. The list marks the current tag through TagListViewAdapter.
 * Choosing that tag again returns "", which clears it. back is the only exit that sets a result;
 * the back button finishes with none.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.TagListViewAdapter;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Tag picker: a used tag or a new one; tapping the checked tag clears it.
 */
public class MomentTagActivity extends BaseActivity {
	private String tagName;
	private ArrayList<String> tagList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moment_tag);

		((TextView) findViewById(R.id.header_title_text)).setText(R.string.custom_tag_title);
		((ImageView) findViewById(R.id.header_bg_image)).setBackgroundResource(SystemHelper.getHeaderImage());
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(SystemHelper.getbackImage());
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// With no confirm button, a choice is returned at once.
		findViewById(R.id.header_confirm_button).setVisibility(View.GONE);

		tagName = getIntent().getStringExtra("tagName");
		// A missing extra becomes "", so the equals check below never compares against null.
		if (tagName == null) {
			tagName = "";
		}
		DBManager dbManager = new DBManager(this);
		// Null tags are skipped, and the database is closed right after since it is not used
		// again.
		for (String tag : dbManager.queryTag()) {
			if (tag != null) {
				tagList.add(tag);
			}
		}
		dbManager.closeDB();

		ListView listView = (ListView) findViewById(R.id.moment_tag_list);
		listView.setAdapter(new TagListViewAdapter(tagList, this, tagName));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String tag = tagList.get(position);
				// Tapping the current tag returns "" to clear it; any other tag is returned as
				// chosen.
				back(tag.equals(tagName) ? "" : tag);
			}
		});

		final EditText tagEdit = (EditText) findViewById(R.id.add_tag_edittext);
		findViewById(R.id.add_tag_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The typed tag is trimmed, and an empty one is ignored. It is returned without
				// being stored here.
				String tag = tagEdit.getText().toString().trim();
				if (tag.length() > 0) {
					back(tag);
				}
			}
		});
	}

	/**
	 * setResult must come before finish for the caller to receive the tag.
	 */
	private void back(String tag) {
		Intent intent = new Intent();
		intent.putExtra("tagName", tag);
		setResult(RESULT_OK, intent);
		finish();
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
