/*
 * Creates a new album or edits an existing one, depending on the "fromType" extra. In create mode
 * the button checks for a name, then opens ChooseImageActivity for a result. When that returns OK,
 * createAlbum stores the album as a Diary row keyed by the returned "serId" and passes the
 * chooser's intent back with the name and detail added. In edit mode the fields are filled from
 * the "albumName" and "albumDetail" extras, and the button calls updateAlbum, which returns the
 * new texts only when the update reports 1. The two text fields are read when the button is
 * pressed and again when the chooser returns.
 */
package com.melviro.maydiary.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.Diary;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 新增相册
 */
public class AddAlbumActivity extends BaseActivity {
	/**
	 * These fields are read when the image chooser returns, not when the button is pressed, so
	 * their contents at that later moment are what createAlbum stores.
	 */
	private EditText nameText;
	private EditText detailText;

	/**
	 * 0 selects create mode, and any other value selects edit mode; the mode decides both the
	 * screen labels and what the button does.
	 */
	private int fromType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.create_album);
		TextView titleText = (TextView) findViewById(R.id.header_title_text);
		final int imageId = SystemHelper.getHeaderImage();
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		/* 设置大背景图片 */
		headerImage.setBackgroundResource(imageId);

		final int backId = SystemHelper.getbackImage();
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		/* 设置back返回按钮背景 */
		backButton.setBackgroundResource(backId);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});

		/* 隐藏header右侧图标 */
		Button confirmBtn = (Button) findViewById(R.id.header_confirm_button);
		confirmBtn.setVisibility(View.GONE);

		// An absent extra yields 0, so a plain launch opens in create mode.
		fromType = getIntent().getIntExtra("fromType", 0);

		nameText = (EditText) findViewById(R.id.add_album_name_text);
		detailText = (EditText) findViewById(R.id.add_album_detail_text);
		Button createAlbumButton = (Button) findViewById(R.id.add_album_button);

		// 表示为修改相册，需要先显示原始信息。
		if (fromType != 0) {
			titleText.setText(R.string.update_album_title);
			nameText.setText(getIntent().getStringExtra("albumName"));
			detailText.setText(getIntent().getStringExtra("albumDetail"));
			createAlbumButton.setText("确认修改");
		} else {
			titleText.setText(R.string.create_album_title);
			createAlbumButton.setText("创建相册");
		}

		createAlbumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name is required and the detail may be empty; the text is not trimmed,
				// so a name of only spaces passes.
				if (nameText.getText().toString().length() > 0) {
					if (fromType == 0) {
						Intent intent = new Intent(AddAlbumActivity.this,
								ChooseImageActivity.class);
						intent.putExtra("serId", "");
						intent.putExtra("fromType", 1);
						intent.putExtra("photoCount", 0);
						// Request code 1001 must match the check in onActivityResult, or the
						// chosen images never produce an album.
						startActivityForResult(intent, 1001);
					} else {
						updateAlbum();
					}
				} else {
					// 相册名称没输入
					Toast.makeText(AddAlbumActivity.this, "请输入相册名称", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Builds the album as a Diary row: serId goes into sceneImg and is the prefix of imagePath, so
	 * serId "abc" gives "abc_0.jpg". Name becomes context and detail becomes sceneName. It opens
	 * its own DBManager and closes it after the insert.
	 */
	private void createAlbum(String serId) {
		Date cDate = new Date();

		DBManager dbManager = new DBManager(this);
		Diary diary = new Diary();
		diary.userId = SystemHelper.getUserId(this);
		diary.synStatus = "0";
		diary.version = "0";
		diary.remoteId = "0";
		diary.deleteFlag = "0";
		diary.categoryId = "11";
		diary.context = nameText.getText().toString();
		diary.sceneImg = serId;
		diary.sceneName = detailText.getText().toString();
		diary.imagePath = serId + "_0.jpg";
		diary.byteLength = "100";
		diary.lat = "0.0";
		diary.lon = "0.0";
		// All date fields come from the single cDate, so the day, month, sort and timestamp values
		// describe the same instant.
		diary.createYmd = DateFormatHelper.getYYYYMMDD(cDate);
		diary.createYm = DateFormatHelper.getYYYYMM(cDate);
		diary.createMd = DateFormatHelper.getMMDD(cDate);
		diary.sortTime = DateFormatHelper.getSortTime(cDate);
		diary.createTime = DateFormatHelper.getYMDHMS(cDate);
		diary.updateTime = DateFormatHelper.getYMDHMS(cDate);

		dbManager.addDiary(diary);
		dbManager.closeDB();
	}

	/**
	 * Identifies the album by the "serId" extra from the launching intent. The DB is closed before
	 * the branch, so it is closed whether or not the update succeeds.
	 */
	private void updateAlbum() {
		DBManager dbManager = new DBManager(this);

		String serId = getIntent().getStringExtra("serId");
		String name = nameText.getText().toString();
		String detail = detailText.getText().toString();
		int result = dbManager.updateAlbum(serId, name, detail);

		dbManager.closeDB();

		// Success is exactly one affected result; any other value keeps the screen open with a
		// toast. The reply keys "nameText" and "detailText" differ from the "albumName" and
		// "albumDetail" keys used in create mode.
		if (result == 1) {
			Intent intent = new Intent();
			intent.putExtra("nameText", nameText.getText().toString());
			intent.putExtra("detailText", detailText.getText().toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(this, "修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeView() {
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled choices are ignored and the activity stays open, so
		// the user can try again.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			createAlbum(data.getStringExtra("serId"));
			// The chooser's own result intent is reused, so its extras, including "serId", reach
			// this activity's caller along with the name and detail.
			data.putExtra("albumName", nameText.getText().toString());
			data.putExtra("albumDetail", detailText.getText().toString());
			setResult(Activity.RESULT_OK, data);
			closeView();
		}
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

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent sees each visible session of
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
