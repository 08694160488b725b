/*
 * Edits the list of up to five photo file names for a moment. onCreate loads the names from the
 * "photoName" extra. Photos are added from an image picker or the camera through onActivityResult
 * and addPhoto, or removed by the per-slot delete buttons, and showPhotos redraws the five slots
 * after each change. Each added image is resized through Bimp and saved by FileUtils under a fresh
 * name from newName. It is kept only if that file then exists in imageDir. The confirm button
 * returns the names joined with ",".
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.Bimp;
import com.melviro.maydiary.common.FileUtils;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.SystemHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Up to five photos from the gallery or the camera, each resized and saved under a new name in maydiary/images.
 */
public class MomentPhotoActivity extends BaseActivity {
	public static final int MAX_PHOTO = 5;
	private static final int INT_CHOOSE_IMAGE = 1;
	private static final int INT_TAKE_PHOTO = 2;
	private static final int[] IMAGE_IDS = { R.id.photo_Image1, R.id.photo_Image2, R.id.photo_Image3,
			R.id.photo_Image4, R.id.photo_Image5 };
	private static final int[] DELETE_IDS = { R.id.delete_photo_button1, R.id.delete_photo_button2,
			R.id.delete_photo_button3, R.id.delete_photo_button4, R.id.delete_photo_button5 };
	/**
	 * File names, not full paths, in slot order; its size never exceeds MAX_PHOTO.
	 */
	private ArrayList<String> photoList = new ArrayList<String>();
	private File imageDir = new File(Environment.getExternalStorageDirectory(), "maydiary/images");
	/**
	 * Name the camera was told to write to; null until the take-photo button is used in this
	 * instance.
	 */
	private String cameraName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moment_photo);

		((TextView) findViewById(R.id.header_title_text)).setText(R.string.custom_photo_title);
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
				intent.putExtra("photoName", TextUtils.join(",", photoList));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		String photoName = getIntent().getStringExtra("photoName");
		if (photoName != null) {
			for (String name : photoName.split(",")) {
				// Empty parts are skipped, and anything past the fifth name is dropped.
				if (name.length() > 0 && photoList.size() < MAX_PHOTO) {
					photoList.add(name);
				}
			}
		}
		for (int i = 0; i < MAX_PHOTO; i++) {
			final int index = i;
			// Delete buttons are visible only for filled slots, so index is below the list size
			// when one is tapped. The photos after it shift down one slot.
			findViewById(DELETE_IDS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photoList.remove(index);
					showPhotos();
				}
			});
		}
		findViewById(R.id.choose_photo_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MomentPhotoActivity.this, ChooseImageActivity.class);
				// Only the free slots are offered to the picker, so two photos leave three.
				intent.putExtra("photoCount", MAX_PHOTO - photoList.size());
				intent.putExtra("fromType", 0);
				startActivityForResult(intent, INT_CHOOSE_IMAGE);
			}
		});
		findViewById(R.id.take_photo_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The directory must exist before the camera writes its file into it.
				imageDir.mkdirs();
				cameraName = newName();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes straight into imageDir under cameraName, and onActivityResult
				// reads that file back.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageDir, cameraName)));
				startActivityForResult(intent, INT_TAKE_PHOTO);
			}
		});
		showPhotos();
	}

	private void showPhotos() {
		for (int i = 0; i < MAX_PHOTO; i++) {
			ImageView image = (ImageView) findViewById(IMAGE_IDS[i]);
			if (i < photoList.size()) {
				image.setImageBitmap(Bimp.getBitmap(photoList.get(i)));
				findViewById(DELETE_IDS[i]).setVisibility(View.VISIBLE);
			} else {
				// Empty slot i shows the drawable named place_image(i+1).
				image.setImageResource(ImageNameUtil.getDrawableId("com.melviro.maydiary", "place_image" + (i + 1)));
				findViewById(DELETE_IDS[i]).setVisibility(View.GONE);
			}
		}
		// Both add buttons are disabled once there are five photos.
		boolean canAdd = photoList.size() < MAX_PHOTO;
		findViewById(R.id.choose_photo_button).setEnabled(canAdd);
		findViewById(R.id.take_photo_button).setEnabled(canAdd);
	}

	private String newName() {
		// A name is the current time to the second plus a counter. If stamp_0.jpg already exists,
		// the counter rises to 1, giving stamp_1.jpg. A name counts as taken only once a file by
		// it exists in imageDir, so each file must be saved before the next name is asked for.
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		int i = 0;
		while (new File(imageDir, stamp + "_" + i + ".jpg").exists()) {
			i++;
		}
		return stamp + "_" + i + ".jpg";
	}

	private void addPhoto(String path, String name) {
		// This also caps picker results that return more paths than there are free slots.
		if (photoList.size() >= MAX_PHOTO) {
			return;
		}
		try {
			FileUtils.saveBitmap(Bimp.revitionImageSize(path), name);
			// Adding only when the saved file is found keeps failed saves out of the list. An
			// IOException logs the error and skips the photo.
			if (new File(imageDir, name).exists()) {
				photoList.add(name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or capture leaves the list and the slots untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == INT_CHOOSE_IMAGE) {
			ArrayList<String> paths = data.getStringArrayListExtra("photoNames");
			if (paths != null) {
				for (String path : paths) {
					// newName runs just before each save, and addPhoto writes that file, so
					// several picks in the same second get counters 0, 1, 2.
					addPhoto(path, newName());
				}
			}
		} else if (requestCode == INT_TAKE_PHOTO && cameraName != null) {
			// The captured file is resized from its own path and stored under the same name.
			addPhoto(new File(imageDir, cameraName).getAbsolutePath(), cameraName);
		}
		showPhotos();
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
