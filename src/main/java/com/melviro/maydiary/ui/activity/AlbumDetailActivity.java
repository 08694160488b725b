/*
 * Shows one album: its cover, name, description and a grid of its photos, read from the launching
 * intent and from DBManager by the album's serId. The header's right button opens a four-choice
 * menu. Three of the choices start another activity for result with request codes 101 to 103, and
 * the fourth deletes the album after a confirmation. onActivityResult refreshes the header texts,
 * the cover or the photo grid depending on which code returns. The grid adapter holds the albums
 * list itself, so a refresh clears and refills that same list before notifying the adapter. A
 * successful delete ends the activity with RESULT_OK so the caller can drop the album.
 */
package com.melviro.maydiary.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.AlbumDetailGridViewAdapter;
import com.melviro.maydiary.common.Bimp;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.constent.ConstentCommon;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.view.entity.AlbumDetailEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailActivity extends Activity{
	private GridView albumDetailGridView;
	private AlbumDetailGridViewAdapter albumDetailGridAdapter;
	/**
	 * Latest query result; the grid click handler indexes into it by position, so it must stay in
	 * step with albums.
	 */
	private List<AlbumDetailEntity> albumsDatas;
	/**
	 * The instance handed to the adapter; it is never reassigned, only cleared and refilled, so
	 * notifyDataSetChanged sees the new rows.
	 */
	private List<AlbumDetailEntity> albums=new ArrayList<AlbumDetailEntity>();
	private TextView nameText,detailText;
	private ImageView photoImage;
	
	private String albumName;//记录相册名字
	private String albumDetail;//记录相册简介
	
	private DBManager manager;
	
	/**
	 * Database row id from the intent, 0 when the extra is absent; realDeleteAlbum uses it to pick
	 * which delete call runs.
	 */
	private int _id;
	private String serId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_detail);
		
		TextView headerTitle=(TextView)findViewById(R.id.header_title_text);
		headerTitle.setText(R.string.album_detail_title);
		
		int headerImage=SystemHelper.getHeaderImage();
		ImageView headerBackground=(ImageView)findViewById(R.id.header_bg_image);
		headerBackground.setBackgroundResource(headerImage);
		
		int backViewInt = SystemHelper.getbackImage();
		Button backViewBtn=(Button)findViewById(R.id.header_goback_button);
		backViewBtn.setBackgroundResource(backViewInt);
		backViewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		
		int confirmImage = SystemHelper.getRightImage(3);
		Button confirmBtn=(Button)findViewById(R.id.header_confirm_button);
		confirmBtn.setBackgroundResource(confirmImage);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editAlbum();
			}
		});
		
		manager=new DBManager(this);
		
		photoImage=(ImageView)findViewById(R.id.album_detail_photo_image);
		// The cover comes from the albumPath extra; it is loaded once here and replaced only by a
		// 102 result.
		Bitmap bmp=Bimp.getBitmap(getIntent().getStringExtra("albumPath"));
		photoImage.setImageBitmap(bmp);
		albumName=getIntent().getStringExtra("albumName");
		nameText=(TextView)findViewById(R.id.album_detail_name_text);
		albumDetail=getIntent().getStringExtra("albumDetail");
		detailText=(TextView)findViewById(R.id.album_detail_detail_text);
		
		// Runs after both TextViews are found and the name and description extras are read, since
		// it writes those values into the views.
		initData();
		_id=getIntent().getIntExtra("_id", 0);
		serId=getIntent().getStringExtra("serId");
		
		// Must follow the serId read above, because the photo query is keyed by serId.
		getAlbums();
		
		albumDetailGridView = (GridView)findViewById(R.id.album_detail_gridview);
		albumDetailGridAdapter=new AlbumDetailGridViewAdapter(AlbumDetailActivity.this,0,albums);
		albumDetailGridView.setAdapter(albumDetailGridAdapter);
		albumDetailGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A one-element array with index 0 means the pager opens on, and holds only, the
				// tapped photo; e.g. position 3 gives IMAGE_SD_URL_PATH plus the fourth photo's
				// path.
				String[] urls=new String[1];
				urls[0]=ConstentCommon.IMAGE_SD_URL_PATH+albumsDatas.get(position).getPhotoPath();
				imageBrower(0, urls, albumsDatas.get(position).getPhotoDetail());
			}
		});
	}
	
	private void initData(){
		nameText.setText(albumName);
		// A null or empty description falls back to a fixed placeholder text instead of leaving
		// the view blank.
		if(albumDetail!=null&&albumDetail.length()>0){
			detailText.setText(albumDetail);
		}else{
			detailText.setText("暂无相册简介");
		}
	}
	
	private void getAlbums(){
		// Replaces albumsDatas with a fresh query but appends to albums, so callers clear albums
		// first to avoid duplicate rows.
		albumsDatas=manager.queryAlbumDetail(serId);
		albums.addAll(albumsDatas);
	}
	
	private void editAlbum(){
		CharSequence[] items={"修改相册详情","编辑或删除照片","增加照片","删除相册"};  
		AlertDialog.Builder builder=new AlertDialog.Builder(this);  
		builder.setTitle("选择操作");         
		builder.setItems(items, new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Item indexes follow the order of the items array: 0 edits details, 1 edits or
				// deletes photos, 2 adds photos, 3 deletes the album.
				if(item==0){
					editAlbumDetail();
				}else if(item==1){
					editOrDeletePhoto();
				}else if(item==2){
					addPhoto();
				}else if(item==3){
					deleteAlbum();
				}
			}  
		});  
		AlertDialog  alert=builder.create();  
		alert.show(); //start AlertDialog  
	}
	
	private void editAlbumDetail(){
		Intent addAlbumIntent=new Intent(AlbumDetailActivity.this,AddAlbumActivity.class);
		addAlbumIntent.putExtra("fromType", 1);
		addAlbumIntent.putExtra("albumName", albumName);
		addAlbumIntent.putExtra("albumDetail", albumDetail);
		addAlbumIntent.putExtra("serId", serId);
		// Passes fromType 1 with the current name, description and serId; the edited values come
		// back under request code 101 as nameText and detailText extras.
		startActivityForResult(addAlbumIntent, 101);
	}
	
	private void editOrDeletePhoto(){
		Intent editPhotoIntent=new Intent(AlbumDetailActivity.this,EditPhotoTextActivity.class);
		editPhotoIntent.putExtra("serId", serId);
		startActivityForResult(editPhotoIntent, 102);
	}
	
	private void addPhoto(){
		Intent addImageIntent=new Intent(AlbumDetailActivity.this,ChooseImageActivity.class);
		addImageIntent.putExtra("fromType", 1);
		addImageIntent.putExtra("photoCount", 0);
		addImageIntent.putExtra("serId", serId);
		// Sends fromType 1, a photoCount of 0 and the serId; code 103 is handled whatever the
		// result code.
		startActivityForResult(addImageIntent, 103);
	}
	
	/**
	 * Nothing is deleted unless the positive button is pressed; the negative button has no
	 * listener and just closes the dialog.
	 */
	private void deleteAlbum(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除提醒");
		builder.setMessage("您确定要相册吗？");
		builder.setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				realDeleteAlbum();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	private void realDeleteAlbum(){
		int result=0;
		// With no row id (_id 0) the album is deleted by serId, otherwise by row id through
		// deleteDiaryById.
		if(_id==0){
			result=manager.deleteAlbumById(serId);
		}else{
			result=manager.deleteDiaryById(_id);
		}
		// Only a result of exactly 1 counts as success: the photo rows and files are removed,
		// RESULT_OK lets the album list drop this entry, and the activity closes. Any other count
		// shows a toast and keeps the screen open.
		if(result==1){
			deleteResource();
			setResult(RESULT_OK);
			finish();
		}else{
			Toast.makeText(this, "删除相册失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void deleteResource(){
		// Deletes the photo rows for the serId, then each resource named by a photo path still
		// held in albums, so it must run before albums is cleared.
		manager.deletePhotoBySerId(serId);
		for(int i=0;i<albums.size();i++){
			manager.deleteResourceByName(albums.get(i).getPhotoPath());
		}
	}
	
	private void imageBrower(int position, String[] urls,String imageDetail) {
		Intent intent = new Intent(AlbumDetailActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_detail", imageDetail);
		intent.putExtra("album", "album");
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 101 updates only the stored name and description and redraws them; the photo list
		// is untouched.
		if(requestCode==101){
			if(resultCode==RESULT_OK){
				albumName=data.getStringExtra("nameText");
				albumDetail=data.getStringExtra("detailText");
				initData();
			}
		}else if(requestCode==102){
			if(resultCode==RESULT_OK){
				// Code 102 reloads the cover from the albumFirstImage extra and refills the grid
				// from the database.
				String photoPath=data.getStringExtra("albumFirstImage");
				Bitmap bmp=Bimp.getBitmap(photoPath);
				photoImage.setImageBitmap(bmp);
				albums.clear();
				getAlbums();
				albumDetailGridAdapter.notifyDataSetChanged();
			}
		}else if(requestCode==103){
			// Code 103 refreshes the grid and calls updateSyncByDiaryId with _id whatever the
			// result code, so a cancelled pick also triggers both.
			albums.clear();
			getAlbums();
			albumDetailGridAdapter.notifyDataSetChanged();
			manager.updateSyncByDiaryId(_id);
		}
	}
	
	private void goback() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Umeng analytics session calls are paired in onResume and onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override 
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the DBManager opened in onCreate; the null check covers a destroy that happens
		// before it was created.
		if(manager!=null){
			manager.closeDB();
		}
	}
}
