package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
 * 为相册选择图片（不限张数），选好后为照片添加描述
 */
public class ChooseImageGridActivityAlbum extends BaseActivity {

	private List<ImageItem> dataList;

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
				ArrayList<String> names = new ArrayList<String>();
				for (ImageItem item : dataList) {
					if (item.isSelected) {
						names.add(item.imagePath);
					}
				}
				if (names.size() == 0) {
					Toast.makeText(ChooseImageGridActivityAlbum.this, "请选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(ChooseImageGridActivityAlbum.this, AddPhotoTextActivity.class);
				intent.putExtra("serId", getIntent().getStringExtra("serId"));
				intent.putStringArrayListExtra("photoNames", names);
				startActivityForResult(intent, 1);
			}
		});

		dataList = (List<ImageItem>) getIntent().getSerializableExtra(ChooseImageActivity.EXTRA_IMAGE_LIST);
		final DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_error).build();
		final ArrayAdapter<ImageItem> adapter = new ArrayAdapter<ImageItem>(this, 0, dataList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_image_grid, parent, false);
				}
				ImageItem item = getItem(position);
				ImageLoader.getInstance().displayImage("file://" + item.imagePath,
						(ImageView) convertView.findViewById(R.id.image), options);
				convertView.findViewById(R.id.isselected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				item.isSelected = !item.isSelected;
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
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
