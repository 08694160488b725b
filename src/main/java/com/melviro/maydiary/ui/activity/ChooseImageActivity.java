/*
 * Lists the device's image buckets from AlbumHelper and, when one is tapped, opens a grid of that
 * bucket's images; which grid opens depends on fromType from the starting Intent. When the grid
 * returns RESULT_OK, this screen passes the selection on to its own caller and finishes, so it is
 * the first step of a two-screen picker.
 */
package com.melviro.maydiary.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.ChooseImageAdapter;
import com.melviro.maydiary.common.AlbumHelper;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.view.entity.ImageBucket;

import java.io.Serializable;
import java.util.List;

/**
 * 获取相册图片列表（相册集合的页面）
 */
public class ChooseImageActivity extends Activity {
	/**
	 * Intent key under which the tapped bucket's imageList is passed to either grid screen.
	 */
	public final static String EXTRA_IMAGE_LIST = "imagelist";
	ChooseImageAdapter adapter;
	List<ImageBucket> dataList;
	AlbumHelper helper;
	ListView listView;
	int photoCount = 0;
	int fromType = 0;//0日记模块  1时光模块
	String serId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_bucket);
		
		TextView tv = (TextView) findViewById(R.id.header_title_text);	
		tv.setText(R.string.choose_image_title);
		
		int headerImage = SystemHelper.getHeaderImage();	
		ImageView headerImageV = (ImageView) findViewById(R.id.header_bg_image);
		headerImageV.setBackgroundResource(headerImage);
		
		int backImage = SystemHelper.getbackImage();
		Button goback= (Button) findViewById(R.id.header_goback_button);
		goback.setBackgroundResource(backImage);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		Button confirmBtn= (Button) findViewById(R.id.header_confirm_button);
		confirmBtn.setVisibility(View.GONE);
		
		// getExtras() is read directly, so the starting Intent must carry extras; a missing
		// photoCount or fromType reads as 0, which selects the diary path.
		photoCount = getIntent().getExtras().getInt("photoCount");
		fromType = getIntent().getExtras().getInt("fromType");
		serId = getIntent().getStringExtra("serId");
		
		// init must run before initData, which reads the bucket list from the helper.
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		
		initData();
		initView();
	}
	
	private void goback(){
		this.finish();
	}
	
	private void initData() {
		dataList = helper.getImagesBucketList(false);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.choose_image_listview);
		adapter = new ChooseImageAdapter(this, dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// fromType 1 opens the album grid with serId under request 102; any other value
				// opens the plain grid with photoCount under request 101.
				if(fromType == 1){
					Intent intent = new Intent(ChooseImageActivity.this,ChooseImageGridActivityAlbum.class);
					intent.putExtra(EXTRA_IMAGE_LIST,
							(Serializable) dataList.get(position).imageList);
					intent.putExtra("serId",serId);
					startActivityForResult(intent,102);
				}else{
					Intent intent = new Intent(ChooseImageActivity.this,ChooseImageGridActivity.class);
					intent.putExtra(EXTRA_IMAGE_LIST,
							(Serializable) dataList.get(position).imageList);
					intent.putExtra("photoCount",photoCount);
					startActivityForResult(intent,101);
				}
			}
		});
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // For request 101 only the photoNames list is copied into a new Intent; for 102 the
		 // grid's Intent is passed back whole. A result other than RESULT_OK leaves this screen
		 // open for another choice.
		 if (requestCode == 101) {
				if (resultCode == RESULT_OK) {
					Intent i = new Intent();
					i.putStringArrayListExtra("photoNames", data.getStringArrayListExtra("photoNames"));
					setResult(RESULT_OK,i);
					finish();
				}
			}else if(requestCode == 102){			
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK,data);
					finish();
				}
			}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
