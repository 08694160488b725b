/*
 * Replaces done so the chosen paths and the caller's serId go to AddPhotoTextActivity instead of
 * straight back.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 为相册选择图片（不限张数），选好后为照片添加描述
 */
public class ChooseImageGridActivityAlbum extends ChooseImageGridActivity {

	@Override
	protected void done(ArrayList<String> names) {
		if (names.size() == 0) {
			Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, AddPhotoTextActivity.class);
		intent.putExtra("serId", getIntent().getStringExtra("serId"));
		intent.putStringArrayListExtra("photoNames", names);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed description screen closes this grid and passes its data up; a cancel
		// leaves the grid open for another choice.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
