/*
 * Shows every photo saved in the current user's diary and moment records as a grid, reading the
 * local database 30 rows at a time. Each read appends image paths to imageUrls, which also backs
 * the grid's adapter. When the grid is scrolled to its last cell, the next read starts. Tapping a
 * photo opens ImagePagerActivity with every path loaded so far and the tapped position as the
 * start. The database is closed when the activity is destroyed.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.constent.ConstentCommon;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.view.entity.DefaultAlbumEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认相册：所有日记和点滴的照片
 */
public class DefaultAlbumMainActivity extends BaseActivity {

	// 每次读取的日记条数
	private static final int PAGE_SIZE = 30;

	/**
	 * Opened in onCreate and used by every loadPage call; closed in onDestroy.
	 */
	private DBManager dbManager;
	private String userId;
	/**
	 * Row offset for the next query; it grows by PAGE_SIZE after each read.
	 */
	private int startLine = 0;
	/**
	 * Set to false after the first short page, which stops the scroll listener from reading again.
	 */
	private boolean hasMore = true;
	/**
	 * Backing list of the adapter, so appending here and notifying the adapter is enough to show
	 * new photos.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.default_album_main);

		TextView headerTitle = (TextView) findViewById(R.id.header_title_text);
		headerTitle.setText(R.string.default_album_main_title);
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(SystemHelper.getHeaderImage());
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(SystemHelper.getbackImage());
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.header_confirm_button).setVisibility(View.GONE);

		userId = SystemHelper.getUserId(this);
		dbManager = new DBManager(this);

		final DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).build();
		// The adapter must exist before loadPage runs below, because loadPage ends by notifying
		// it.
		adapter = new ArrayAdapter<String>(this, 0, imageUrls) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.default_album_main_grid_item,
							parent, false);
				}
				ImageView photo = (ImageView) convertView.findViewById(R.id.default_album_main_photo_image);
				// Each cell is drawn by ImageLoader from the stored path, with the stub, empty and
				// error images from options.
				ImageLoader.getInstance().displayImage(getItem(position), photo, options);
				return convertView;
			}
		};
		loadPage();

		GridView gridView = (GridView) findViewById(R.id.default_album_main_gridview);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last cell comes into view: with 30 cells and cells 24 to 29
				// visible, 24 + 6 >= 30, so the next 30 rows are read. The totalItemCount > 0
				// check keeps an empty grid from starting a read.
				if (hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadPage();
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DefaultAlbumMainActivity.this, ImagePagerActivity.class);
				// Passes every path loaded so far, so the pager can move past the tapped photo;
				// the grid position is also the array index.
				intent.putExtra("image_urls", imageUrls.toArray(new String[imageUrls.size()]));
				intent.putExtra("image_index", position);
				startActivity(intent);
			}
		});
	}

	/**
	 * The query pages by diary rows, each giving one or more images, so fewer images than a page
	 * of rows means the last rows were read.
	 */
	private void loadPage() {
		List<DefaultAlbumEntity> page = dbManager.queryDefaultAlbum(userId, startLine, PAGE_SIZE);
		// Advanced by a full page even when fewer rows come back; hasMore stops any later read.
		startLine += PAGE_SIZE;
		if (page.size() < PAGE_SIZE) {
			hasMore = false;
		}
		for (DefaultAlbumEntity entity : page) {
			// Each album name is a bare file name, turned into a loadable path by the shared
			// prefix.
			imageUrls.add(ConstentCommon.IMAGE_SD_URL_PATH + entity.getAlbumName());
		}
		adapter.notifyDataSetChanged();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checked because onDestroy can run when onCreate ended before dbManager was set.
		if (dbManager != null) {
			dbManager.closeDB();
		}
	}
}
