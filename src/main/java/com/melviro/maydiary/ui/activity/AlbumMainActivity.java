/*
 * Lists the user's albums in a grid. The first two cells are fixed entries, a create-album cell
 * and a default-album cell, and they are followed by the albums read from DBManager for the
 * current user id. Tapping cell 0 starts AddAlbumActivity for result 101, and cell 1 opens
 * DefaultAlbumMainActivity. Any later cell opens AlbumDetailActivity for result 102, with that
 * album's fields as extras. onActivityResult inserts a newly created album right after the fixed
 * cells, or removes the album that was just deleted, editing the adapter's list in place.
 */
package com.melviro.maydiary.ui.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.melviro.maydiary.adapter.AlbumGridViewAdapter;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.view.entity.AlbumEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AlbumMainActivity extends Activity{
	private GridView albumGridView;
	private AlbumGridViewAdapter albumGridAdapter;
	private List<AlbumEntity> albums=new ArrayList<AlbumEntity>();
	private DBManager manager;
	/**
	 * Grid position of the album last opened for detail; the 102 result removes the entry at this
	 * index.
	 */
	private int clickIndex=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_main);
		
		TextView headerTitle=(TextView)findViewById(R.id.header_title_text);
		headerTitle.setText(R.string.album_main_title);
		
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
		
		Button confirmBtn=(Button)findViewById(R.id.header_confirm_button);
		confirmBtn.setVisibility(View.GONE);
		
		int themeId = SystemHelper.getThemeId();
		ImageView albumBg=(ImageView)findViewById(R.id.album_main_bg);
		// Only themes 4, 5 and 6 swap in a background here; other theme ids keep whatever the
		// layout sets.
		if(themeId==4){
			albumBg.setBackgroundResource(R.drawable.timeline_bg4);
		}else if(themeId==5){
			albumBg.setBackgroundResource(R.drawable.timeline_bg5);
		}else if(themeId==6){
			albumBg.setBackgroundResource(R.drawable.timeline_bg6);
		}
		
		manager=new DBManager(this);
		
		// Fills albums before the adapter is built, so the grid shows the fixed cells and stored
		// albums on its first draw.
		getAlbums();
		
		albumGridView = (GridView)findViewById(R.id.album_main_gridview);
		albumGridAdapter=new AlbumGridViewAdapter(AlbumMainActivity.this,0,albums);
		albumGridView.setAdapter(albumGridAdapter);
		albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions 0 and 1 are the placeholder cells added in getAlbums; stored albums
				// start at 2.
				if(position==0){
					Intent addAlbumIntent=new Intent(AlbumMainActivity.this,AddAlbumActivity.class);
					startActivityForResult(addAlbumIntent, 101);
				}else if(position==1){
					Intent defaultAlbumIntent=new Intent(AlbumMainActivity.this,DefaultAlbumMainActivity.class);
					startActivity(defaultAlbumIntent);
				}else{
					clickIndex=position;
					AlbumEntity entity=albums.get(position);
					Intent albumDetailIntent=new Intent(AlbumMainActivity.this,AlbumDetailActivity.class);
					albumDetailIntent.putExtra("_id", entity.get_id());
					albumDetailIntent.putExtra("albumName", entity.getAlbumName());
					albumDetailIntent.putExtra("albumDetail", entity.getAlbumDetail());
					albumDetailIntent.putExtra("albumPath", entity.getAlbumPhoto());
					albumDetailIntent.putExtra("serId", entity.getAlbumId());
					startActivityForResult(albumDetailIntent, 102);
				}
			}
		});
	}
	
	private void getAlbums(){
		// The two placeholders carry only a name and always take indexes 0 and 1, which the click
		// handler and the insert at index 2 rely on.
		AlbumEntity entity=new AlbumEntity();
		entity.setAlbumName("新建相册");
		AlbumEntity defaultAlbumEntity=new AlbumEntity();
		defaultAlbumEntity.setAlbumName("默认相册");
		albums.add(entity);
		albums.add(defaultAlbumEntity);
		String userId=SystemHelper.getUserId(this);
		albums.addAll(manager.queryAlbum(userId));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==101){
			if(resultCode==RESULT_OK){
				AlbumEntity albumEntity=new AlbumEntity();
				// _id 0 marks an album with no row id, which AlbumDetailActivity then deletes by
				// serId.
				albumEntity._id=0;
				albumEntity.albumId=data.getStringExtra("serId");
				albumEntity.albumName=data.getStringExtra("albumName");
				albumEntity.albumDetail=data.getStringExtra("albumDetail");
				// Cover path is built from serId with a "_0.jpg" suffix, the name AddPhotoTextActivity
				// saves the first photo under, e.g. serId "abc" gives "abc_0.jpg".
				albumEntity.albumPhoto=data.getStringExtra("serId")+"_0.jpg";
				// Index 2 places the new album first among the real albums, after the two
				// placeholders, without querying the database again.
				albums.add(2, albumEntity);
				albumGridAdapter.notifyDataSetChanged();
			}
		}else if(requestCode==102){
			if(resultCode==RESULT_OK){
				// clickIndex was set when the detail screen opened, so removing that index drops
				// the deleted album without querying the database again.
				albums.remove(clickIndex);
				albumGridAdapter.notifyDataSetChanged();
				Toast.makeText(this, "相册删除成功", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void goback() {
		AlbumMainActivity.this.finish();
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
		// Analytics session tracking starts here and is paired with onPause.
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
		
		if(manager!=null){
			// Closes the DBManager opened in onCreate.
			manager.closeDB();
		}
	}
}
