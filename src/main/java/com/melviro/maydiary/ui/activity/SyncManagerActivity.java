/*
 * Presents two on/off options stored as "Y"/"N" string preferences, plus a sync-now button and a
 * link to WhatIsSyncActivity. onCreate copies each preference into syncList in KEYS order, so a
 * list position doubles as a KEYS index. A row tap flips the stored value, writes it back, mirrors
 * it in syncList and refreshes the adapter. The header's confirm button is hidden, and back simply
 * finishes.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.SyncManagerListViewAdapter;
import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Sync options: row 0 toggles "autoSync", row 1 "wifiSync"; sync now; what is sync.
 */
public class SyncManagerActivity extends BaseActivity {

	/**
	 * Order matters: the clicked row position indexes this array directly, so it must match the
	 * order in which rows were added to syncList.
	 */
	private static final String[] KEYS = {"autoSync", "wifiSync"};

	/**
	 * In-memory copy of the preferences, one entry per KEYS item, updated by the click handler so
	 * the adapter shows the new value without rereading storage.
	 */
	private List<String> syncList = new ArrayList<String>();

	private SyncManagerListViewAdapter syncAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sync_diary);

		TextView headerTitle = (TextView) findViewById(R.id.header_title_text);
		headerTitle.setText(R.string.sync_manager_title);
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(SystemHelper.getHeaderImage());
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(SystemHelper.getbackImage());
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button confirmButton = (Button) findViewById(R.id.header_confirm_button);
		confirmButton.setVisibility(View.GONE);

		for (String key : KEYS) {
			// A key never saved reads as "N", so a fresh install shows both options off.
			syncList.add(PreferencesUtils.getString(this, key, "N"));
		}
		ListView listView = (ListView) findViewById(R.id.sync_manager_listview);
		syncAdapter = new SyncManagerListViewAdapter(this, android.R.layout.simple_expandable_list_item_1, syncList);
		listView.setAdapter(syncAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only "Y" flips to "N"; any other stored value, the "N" default included, flips
				// to "Y".
				String value = syncList.get(position).equals("Y") ? "N" : "Y";
				PreferencesUtils.putString(SyncManagerActivity.this, KEYS[position], value);
				syncList.set(position, value);
				syncAdapter.notifyDataSetChanged();
			}
		});

		Button syncButton = (Button) findViewById(R.id.sync_manager_sync_button);
		syncButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty stored email means no login, so a toast is shown instead of starting
				// AutoSyncDiary.
				if (SystemHelper.getEmail(SyncManagerActivity.this).length() > 0) {
					AutoSyncDiary asd = new AutoSyncDiary();
					asd.startAutoSync(SyncManagerActivity.this);
				} else {
					Toast.makeText(SyncManagerActivity.this, "登录后才可以使用这项功能哦！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button whatButton = (Button) findViewById(R.id.sync_manager_what_sync_button);
		whatButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SyncManagerActivity.this, WhatIsSyncActivity.class));
			}
		});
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
