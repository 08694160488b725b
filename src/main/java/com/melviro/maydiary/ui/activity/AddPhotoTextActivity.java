/*
 * Shows the photos chosen for an album, one row per path from the "photoNames" extra, each with an
 * empty detail text. The header confirm button starts UpdateTextTask. In the background, that task
 * rescales each photo with Bimp, saves it under a generated file name, and inserts a Photo row and
 * a Resource row for it. It then hands the album's series id to completeSave, which returns it as
 * "serId". One DBManager opened in onCreate is shared with that task and closed in onDestroy.
 */
package com.melviro.maydiary.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.AddPhotoTextListViewAdapter;
import com.melviro.maydiary.common.Bimp;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.FileUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.Photo;
import com.melviro.maydiary.db.entity.Resource;
import com.melviro.maydiary.view.entity.PhotoAndTextEntity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 为相册添加照片和文本
 */
public class AddPhotoTextActivity extends BaseActivity {

	/**
	 * Backs the list adapter; the task reads each entity's photoDetail at save time, so whatever
	 * detail an entity holds then is what is stored.
	 */
	private List<PhotoAndTextEntity> photoList = new ArrayList<PhotoAndTextEntity>();
	private ListView listView;
	private AddPhotoTextListViewAdapter addPhotoTextViewAdapter;

	private DBManager dbManager;
	private ProgressDialog proDialog;
	/**
	 * Series id passed in by the caller; when null or empty the task makes a new one from the
	 * current time.
	 */
	private String serId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_album_photo_text);

		TextView titleText = (TextView) findViewById(R.id.header_title_text);
		titleText.setText(R.string.add_photo_detail);

		final int imageId = SystemHelper.getHeaderImage();
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		/* 设置大背景图片 */
		headerImage.setBackgroundResource(imageId);

		final int backId = SystemHelper.getbackImage();
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		/* 设置back返回按钮背景 */
		backButton.setBackgroundResource(backId);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				goback();
			}
		});

		int rightId = SystemHelper.getRightImage(1); // 保存文本
		Button rightButton = (Button) this
				.findViewById(R.id.header_confirm_button);
		rightButton.setBackgroundResource(rightId);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAlbum();
			}
		});

		// Kept open for the activity's lifetime because the background task writes through it; it
		// is closed only in onDestroy.
		dbManager = new DBManager(this);
		
		serId = getIntent().getStringExtra("serId");
		ArrayList<String> photoTmp = getIntent().getStringArrayListExtra(
				"photoNames");
		getData(photoTmp);

		listView = (ListView) findViewById(R.id.add_album_photo_list);
		addPhotoTextViewAdapter = new AddPhotoTextListViewAdapter(this,
				android.R.layout.simple_expandable_list_item_1, photoList);
		listView.setAdapter(addPhotoTextViewAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	/**
	 * Adds one entity per path in list order, with an empty detail; the list index later becomes
	 * the photo's number in its file name.
	 */
	private void getData(List<String> photos) {
		for (int i = 0; i < photos.size(); i++) {
			PhotoAndTextEntity entity = new PhotoAndTextEntity();
			entity.setPhotoName(photos.get(i));
			entity.setPhotoDetail("");
			photoList.add(entity);
		}
	}

	/**
	 * The insert work runs in UpdateTextTask so image scaling and DB writes stay off the UI
	 * thread.
	 */
	private void submitAlbum() {
		UpdateTextTask updateTextTask = new UpdateTextTask();
		updateTextTask.execute();
	}

	/**
	 * The caller receives the series id under "serId" with RESULT_OK, then this screen closes.
	 */
	private void completeSave(String newSerId) {
		Intent intent = new Intent();
		intent.putExtra("serId", newSerId);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void goback() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish(); // 退出窗口
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class UpdateTextTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// The dialog is stored in a field so onPostExecute can dismiss it after the background
			// work ends.
			proDialog = ProgressDialog.show(AddPhotoTextActivity.this, "",
					"相册生成中...");
		}

		@Override
		protected String doInBackground(Void... params) {
			Date curDate = new Date();
			String dateStr = DateFormatHelper.getSortTime(curDate);
			String userId = SystemHelper.getUserId(AddPhotoTextActivity.this);
			
			// Reuses the caller's serId when it is non-empty, otherwise uses the sort-time string
			// of now; with serId "" the photos join a new series named by dateStr.
			String newSerId = dateStr;
			if(serId != null && serId.length() > 0) {
				newSerId = serId;
			}
			for (int i = 0; i < photoList.size(); i++) {
				PhotoAndTextEntity entity = photoList.get(i);
				// File names always use dateStr, not newSerId, so the third entry (i = 2) becomes
				// dateStr + "_2.jpg" even when an existing serId is reused.
				String photoName = dateStr + "_" + i + ".jpg";

				try {
					Bitmap bitmap = Bimp.revitionImageSize(entity
							.getPhotoName());
					FileUtils.saveBitmap(bitmap, photoName);
				} catch (IOException e) {
					e.printStackTrace();
					// A photo that fails to scale or save is skipped, with no Photo or Resource
					// row; later photos keep their own index, so numbers can have gaps.
					continue;
				}
				
				Photo photo = new Photo();
				photo.serId = newSerId;
				photo.remoteId = "0";
				photo.userId = userId;
				photo.syncFlag = "0";
				photo.version = "0";
				photo.photoName = photoName;
				photo.photoDetail = entity.getPhotoDetail();
				photo.photoAddress = "";
				/* 获取图片创建天 */
				photo.createYmd = DateFormatHelper.getYYYYMMDD(curDate);
				photo.byteLength = "100";
				photo.deleteFlag = "0";
				photo.createTime = DateFormatHelper.getYMDHMS(curDate);
				photo.updateTime = DateFormatHelper.getYMDHMS(curDate);
				dbManager.addPhoto(photo);

				// Each saved file also gets a Resource row pointing to the same photoName under
				// the "/images/" root, with diaryId "0" and zeroed sync and error fields.
				Resource resource = new Resource();
				resource.diaryId = "0";
				resource.resourcePath = photoName;
				resource.resourceRootPath = "/images/";
				resource.resourceUpDownFlag = "0";
				resource.resourceSyncFlag = "0";
				resource.errorCount = "0";
				resource.deleteFlag = "0";
				dbManager.addResource(resource);
			}
			return newSerId;
		}

		@Override
		protected void onPostExecute(final String serId) {
			proDialog.dismiss();
			completeSave(serId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before onCreate reached the DBManager
		// creation.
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
