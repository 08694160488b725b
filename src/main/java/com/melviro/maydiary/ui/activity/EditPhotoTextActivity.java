/*
 * Lets the user edit the text of each photo in one album, picked by the "serId" intent extra, and
 * save it back to the local database. onCreate loads the album's photos into photoList, which the
 * list adapter shares along with dbManager. The header confirm button starts UpdateTextTask, which
 * in the background stores the first photo's name as the album image and each photo's detail text,
 * then returns that name. onPostExecute passes it back to the caller as "albumFirstImage" with
 * RESULT_OK, and onDestroy closes the database.
 */
package com.melviro.maydiary.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.EditPhotoTextListViewAdapter;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.view.entity.PhotoAndTextEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class EditPhotoTextActivity extends BaseActivity {

	private DBManager dbManager;

	private ListView listView;

	private String serId;

	/**
	 * The adapter keeps this same list object, so it is filled in place with addAll rather than
	 * replaced; UpdateTextTask later reads it to decide what to save.
	 */
	private List<PhotoAndTextEntity> photoList = new ArrayList<PhotoAndTextEntity>();

	private EditPhotoTextListViewAdapter editPhotoTextViewAdapter;

	/**
	 * Shown in onPreExecute and dismissed in onPostExecute, so it spans the whole background save.
	 */
	private ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_album_photo_text);
		TextView headerTitle = (TextView) findViewById(R.id.header_title_text);
		headerTitle.setText(R.string.update_photo_detail);
		int imageId = SystemHelper.getHeaderImage();
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(imageId);

		int backId = SystemHelper.getbackImage();
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(backId);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goback();
			}
		});
		int rightId = SystemHelper.getRightImage(1);
		Button rightButton = (Button) findViewById(R.id.header_confirm_button);
		rightButton.setBackgroundResource(rightId);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitAlbum();
			}
		});
		// dbManager and serId must both be set before getData runs, since the query uses them.
		dbManager = new DBManager(this);
		serId = getIntent().getStringExtra("serId");
		// Loading before the adapter is built means the adapter sees the rows from its first
		// layout pass.
		getData();
		listView = (ListView) findViewById(R.id.add_album_photo_list);
		editPhotoTextViewAdapter = new EditPhotoTextListViewAdapter(this,
				android.R.layout.simple_expandable_list_item_1, photoList,
				dbManager);
		listView.setAdapter(editPhotoTextViewAdapter);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Appends to the existing list, so a second call would duplicate every row.
	 */
	private void getData() {
		photoList.addAll(dbManager.queryAlbumPhoto(serId));
	}

	private void submitAlbum() {
		// A new task is created per click because an AsyncTask instance may be executed only once.
		UpdateTextTask updateTextTask = new UpdateTextTask();
		updateTextTask.execute();
	}

	/**
	 * albumFirstImage is null when the album had no photos, so the caller then receives a null
	 * extra.
	 */
	private void completeSave(String albumFirstImage) {
		Intent data = new Intent();
		data.putExtra("albumFirstImage", albumFirstImage);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private class UpdateTextTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			proDialog = ProgressDialog.show(EditPhotoTextActivity.this, "",
					"相册修改中...");
		}

		@Override
		protected String doInBackground(Void... params) {
			// With no photos nothing is written and null is returned, which completeSave still
			// sends back as a success.
			if (photoList.isEmpty()) {
				return null;
			}
			// The first photo in list order becomes the album's image; e.g. a list [p1, p2] stores
			// p1's name.
			dbManager.updateAlbumImage(serId, photoList.get(0).getPhotoName());
			// One update per photo, keyed by photo id, so the number of writes equals the list
			// size.
			for (int i = 0; i < photoList.size(); i++) {
				PhotoAndTextEntity enti = photoList.get(i);
				dbManager.updateAlbumPhotoText(enti.getPhotoId(),
						enti.getPhotoDetail());
			}
			return photoList.get(0).getPhotoName();
		}

		@Override
		protected void onPostExecute(String albumFirstImage) {
			// Runs on the UI thread after doInBackground, so dismissing the dialog and finishing
			// the activity here is allowed.
			proDialog.dismiss();
			completeSave(albumFirstImage);
		}
	}

	private void goback() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbManager != null) {
			dbManager.closeDB();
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
