/*
 * Shows the ImageItems passed in the intent as a grid, toggles isSelected on tap while keeping the
 * number selected at or below photoCount, and on confirm passes the selected paths to done. The
 * grid adapter reads the same dataList, so each toggle followed by notifyDataSetChanged redraws
 * the check marks. done finishes with RESULT_OK here and is the hook that subclasses replace.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.view.entity.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one gallery folder; at most "photoCount" picks (no limit without it) go back as
 * "photoNames" (paths).
 */
public class ChooseImageGridActivity extends BaseActivity {
	private List<ImageItem> dataList;
	private int photoCount;
	private BaseAdapter adapter;
	/**
	 * Caching is off in memory and on disk, so images scrolled back into view are decoded from
	 * file again.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
			.cacheOnDisc(false).build();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_grid);

		((TextView) findViewById(R.id.header_title_text)).setText(R.string.choose_image_title);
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
				// Paths are gathered in grid order, not in the order they were tapped.
				ArrayList<String> names = new ArrayList<String>();
				for (ImageItem item : dataList) {
					if (item.isSelected) {
						names.add(item.imagePath);
					}
				}
				done(names);
			}
		});

		dataList = (List<ImageItem>) getIntent().getSerializableExtra(ChooseImageActivity.EXTRA_IMAGE_LIST);
		// A missing extra gives an empty grid rather than a crash in the adapter.
		if (dataList == null) {
			dataList = new ArrayList<ImageItem>();
		}
		// Without the extra the limit is Integer.MAX_VALUE, which no selection count reaches.
		photoCount = getIntent().getIntExtra("photoCount", Integer.MAX_VALUE);

		GridView gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				// Only selecting is limited, and a selected item can always be cleared: with
				// photoCount 3 and three chosen, tapping a fourth shows the toast, tapping a
				// chosen one clears it.
				if (!item.isSelected && selectedCount() >= photoCount) {
					Toast.makeText(ChooseImageGridActivity.this, "最多选择" + photoCount + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSelected = !item.isSelected;
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** Hands the chosen paths back to ChooseImageActivity. */
	protected void done(ArrayList<String> names) {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("photoNames", names);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Counts by scanning the whole list on each tap.
	 */
	private int selectedCount() {
		int count = 0;
		for (ImageItem item : dataList) {
			if (item.isSelected) {
				count++;
			}
		}
		return count;
	}

	class ImageGridAdapter extends BaseAdapter {
		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChooseImageGridActivity.this).inflate(R.layout.item_image_grid,
						parent, false);
			}
			ImageItem item = dataList.get(position);
			String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
			ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.image),
					options);
			// Set on every bind because recycled views keep the state of their previous item.
			convertView.findViewById(R.id.isselected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to MobclickAgent analytics, which expects the two
		// calls in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
