/*
 * Loads one saved diary moment by the "momentId" intent extra, lets the user change its text,
 * time, scene, photos, sound, place, friends, tags, mood and weather, and writes the result back
 * over the same row. onCreate copies the stored values into the string fields and sets each
 * button's look. Each button starts a picker activity with its own request code, and
 * onActivityResult copies the returned values into those same fields. submitDiary then builds a
 * new Diary from the fields, updates the row, and adds resource rows for media that differ from
 * what was loaded. It can also post the text to the diary wall.
 */
package com.melviro.maydiary.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melviro.maydiary.R;
import com.melviro.maydiary.common.Bimp;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.LocationUtil;
import com.melviro.maydiary.common.MomentTimeDialog;
import com.melviro.maydiary.common.MomentTimeListener;
import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.constent.ConstentCommon;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.db.entity.Resource;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EditMomentActivity extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell which
	 * picker returned.
	 */
	public static final int INT_CUSTOM_MENU = 1;
	public static final int INT_PHOTO_MENU = 3;
	public static final int INT_SOUND_MENU = 4;
	public static final int INT_ADDRESS_MENU = 5;
	public static final int INT_FRIEND_MENU = 6;
	public static final int INT_FACE_MENU = 7;
	public static final int INT_TAG_MENU = 8;
	
	/**
	 * Current selections, shared by onCreate, the pickers' results and submitDiary; an empty
	 * string means nothing is chosen.
	 */
	private String menuName = "";
	private String menuImage = "";
	private String timeDate = "";
	private String photoName = "";
	private String soundPath = "";
	/**
	 * The sound and image paths as loaded from the database. submitDiary compares them with the
	 * current values so it only adds resource rows when the media changed.
	 */
	private String oldSoundPath = "";
	private String oldImagePath = "";
	private String soundTime = "";
	private String addressName = "";
	private String friendName = "";
	private String faceName = "";
	private String weatherName = "";
	private String tagName = "";
	/**
	 * "99" means the user picked a custom scene. Any other value is recomputed at save time from
	 * whether photos are attached.
	 */
	private String categoryId = "";
	/**
	 * Toggled by the share button only when an account email is stored; read once in submitDiary.
	 */
	private boolean shareFlag = false;

	private Button customMenuButton;
	private EditText momentEditText;
	private TextView photoNum;
	private ImageView photoButton;
	private Button soundButton;
	private Button addressButton;
	private Button friendButton;
	private Button tagButton;
	private Button faceButton;
	private Button timeButton;
	private Button shareButton;
	private DBManager dbManager;  
	/**
	 * Row id from the launching intent; 0 when the extra is absent.
	 */
	private int momentId = 0;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.write_moment);  
		
		TextView titleText = (TextView)findViewById(R.id.header_title_text);
		titleText.setText(R.string.edit_moment_title);
		
		int bgId = SystemHelper.getHeaderImage();
		ImageView topBg = (ImageView)findViewById(R.id.header_bg_image);
		topBg.setBackgroundResource(bgId);
		
		int backId = SystemHelper.getbackImage();
		Button goBackButton = (Button)findViewById(R.id.header_goback_button);
		goBackButton.setBackgroundResource(backId);
		goBackButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		
		int rightId = SystemHelper.getRightImage(2);
		Button rightButton = (Button)findViewById(R.id.header_confirm_button);
		rightButton.setBackgroundResource(rightId);
		rightButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				submitDiary();
			}
		});
		
		dbManager = new DBManager(this);  

		Intent intent = getIntent();  
		momentId = intent.getIntExtra("momentId", 0);  
		// Every field below is seeded from this record, so later code assumes it was found.
		Diary moment = dbManager.queryMomentById(momentId);
		customMenuButton = (Button)findViewById(R.id.moment_custom_menu_button);
		customMenuButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent menuIntent = new Intent(EditMomentActivity.this, MomentCustonMenuActivity.class);
				menuIntent.putExtra("menuName", menuName);
				startActivityForResult(menuIntent, INT_CUSTOM_MENU);
			}
		});
		
		categoryId = moment.categoryId;
		if (moment.sceneImg != null && moment.sceneImg.length() > 0) {
			this.menuImage = moment.sceneImg;
			this.menuName = moment.sceneName;
			
			// Drawable names cannot contain hyphens or extensions, so a stored name like
			// "scene-a.png" is looked up as the resource "scene_a".
			int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", this.menuImage.replace(".png", "").replace("-", "_"));
			customMenuButton.setBackgroundResource(iid);
		}
		
		// The stored update time is shown to the minute only. submitDiary adds seconds back when
		// saving.
		Date date = DateFormatHelper.StrToDate(moment.updateTime);
		
		timeDate = getCurrDate(date);
		timeButton = (Button)findViewById(R.id.moment_time_button);
		timeButton.setText(timeDate);
		timeButton.setBackgroundResource(R.drawable.moment_time_button);
		timeButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				MomentTimeListener myListener = new MomentTimeListener() {
					@Override
					public void refreshActivity(String timeStr, Dialog dialog) {
						// An empty string from the dialog keeps the previous time, but the dialog
						// is dismissed in both cases.
						if (timeStr.length() > 0) {
							timeDate = timeStr;
							timeButton.setText(timeDate);
						}
						dialog.dismiss();
					}
				};
				MomentTimeDialog.Builder builder =  new MomentTimeDialog.Builder(EditMomentActivity.this, myListener, timeButton.getText().toString());
				builder.create().show();
			}
		});
		
		shareButton = (Button)findViewById(R.id.moment_share_button);
		// The share button only exists when getDWFlag returns true; otherwise it is hidden and
		// shareFlag stays false.
		if (SystemHelper.getDWFlag(this, 1)) {
			shareButton.setBackgroundResource(R.drawable.moment_share_no);			
			shareButton.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					String email = PreferencesUtils.getString(EditMomentActivity.this, "email", "");
					// Without a stored email the toggle does not change and an alert is shown
					// instead.
					if (email != null && email.length() > 0) {
						if (shareFlag) {
							shareFlag = false;
							shareButton.setBackgroundResource(R.drawable.moment_share_no);		
						} else {
							shareFlag = true;
							shareButton.setBackgroundResource(R.drawable.moment_share_yes);		
						}
					} else {
						new AlertDialog.Builder(EditMomentActivity.this)
						.setTitle("分享提示")
						.setMessage("您尚未注册或登录青葱账号，无法分享到日记墙")
						.setPositiveButton("确定", null).show();									
					}
				}
			});
		} else {
			shareButton.setVisibility(View.GONE);			
		}
		
		photoButton = (ImageView)findViewById(R.id.moment_photo_button);
		photoNum = (TextView)findViewById(R.id.moment_photo_num);
		photoButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent photoIntent = new Intent(EditMomentActivity.this, MomentPhotoActivity.class);
				photoIntent.putExtra("photoName", photoName);
				startActivityForResult(photoIntent, INT_PHOTO_MENU);
			}
		});
		
		// imagePath is a comma-separated list of photos. For "a.jpg,b.jpg" the badge shows 2 and
		// the thumbnail is decoded from "a.jpg".
		if (moment.imagePath != null && moment.imagePath.length() > 0) {
			this.photoName = moment.imagePath;
			oldImagePath = moment.imagePath;
			
			String[] photoTmp = this.photoName.split(",");
			photoNum.setVisibility(View.VISIBLE);
			photoNum.setText(photoTmp.length + "");
			
			Bitmap bitmap = Bimp.getBitmap(photoTmp[0]);
			photoButton.setImageBitmap(bitmap);
		} else {
			photoButton.setImageResource(R.drawable.moment_photo_button);
			photoNum.setVisibility(View.GONE);
		} 
		
		soundButton = (Button)findViewById(R.id.moment_sound_button);
		soundButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent soundIntent = new Intent(EditMomentActivity.this, MomentSoundActivity.class);
				soundIntent.putExtra("soundPath", soundPath);
				soundIntent.putExtra("soundTime", soundTime);
				soundIntent.putExtra("soundLength", 60);
				startActivityForResult(soundIntent, INT_SOUND_MENU);
			}
		});
		
		if (moment.soundPath != null && moment.soundPath.length() > 0) {
			this.soundPath = moment.soundPath;
			oldSoundPath = moment.soundPath;
			// The stored count carries a trailing double-quote mark, for example 12" becomes 12
			// here. submitDiary adds the mark back before saving.
			this.soundTime = moment.soundCount.replace("\"", "");
			soundButton.setBackgroundResource(R.drawable.moment_sound_select_button);	
		} else {
			soundButton.setBackgroundResource(R.drawable.moment_sound_button);					
		}
		
		addressButton = (Button)findViewById(R.id.moment_address_button);
		addressButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showAddress();
			}
		});
		if (moment.addressName != null && moment.addressName.length() > 0) {
			this.addressName = moment.addressName;
			addressButton.setBackgroundResource(R.drawable.moment_address_select_button);	
		} else {
			addressButton.setBackgroundResource(R.drawable.moment_address_button);					
		}
		
		friendButton = (Button)findViewById(R.id.moment_friend_button);
		friendButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent friendIntent = new Intent(EditMomentActivity.this, MomentFriendActivity.class);
				friendIntent.putExtra("friendName", friendName);
				startActivityForResult(friendIntent, INT_FRIEND_MENU);
			}
		});
		if (moment.friend != null && moment.friend.length() > 0) {
			this.friendName = moment.friend;
			friendButton.setBackgroundResource(R.drawable.moment_friend_select_button);	
		} else {
			friendButton.setBackgroundResource(R.drawable.moment_friend_button);					
		}
		
		tagButton = (Button)findViewById(R.id.moment_tag_button);
		tagButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent tagIntent = new Intent(EditMomentActivity.this, MomentTagActivity.class);
				tagIntent.putExtra("tagName", tagName);
				startActivityForResult(tagIntent, INT_TAG_MENU);
			}
		});
		if (moment.tagName != null && moment.tagName.length() > 0) {
			this.tagName = moment.tagName;
			tagButton.setBackgroundResource(R.drawable.moment_tag_select_button);	
		} else {
			tagButton.setBackgroundResource(R.drawable.moment_tag_button);					
		}
		
		faceButton = (Button)findViewById(R.id.moment_face_button);
		faceButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent faceIntent = new Intent(EditMomentActivity.this, MomentWeatherActivity.class);
				faceIntent.putExtra("weatherName", weatherName);
				faceIntent.putExtra("faceName", faceName);
				startActivityForResult(faceIntent, INT_FACE_MENU);
			}
		});
		if (moment.diaryFace != null && moment.diaryFace.length() > 0) {
			// The stored face name is mapped into the picker's naming and then to a drawable.
			// "diary-mood1.png" becomes faceName "moment_mood1.png" and drawable "diary_face1".
			// submitDiary reverses the first step.
			this.faceName = moment.diaryFace.replace("diary-", "moment_");
			String newName = faceName.replace("moment_mood", "diary_face").replace(".png", "");
			int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", newName);
			faceButton.setBackgroundResource(iid);	
		} else {
			faceButton.setBackgroundResource(R.drawable.moment_face_button);					
		}
		if (moment.weather != null && moment.weather.length() > 0) {
			// Weather is held in the picker's naming, for example "newX" becomes "moment_X".
			// submitDiary replaces "moment_" with "new" to store it again.
			this.weatherName = moment.weather.replace("new", "moment_");
		}
		
		momentEditText = (EditText)findViewById(R.id.moment_edit_text);
		momentEditText.setText(moment.context);
		momentEditText.requestFocus();
	}
	
	/**
	 * Shows one of two menus. With a place set, it offers to remove it or edit it by hand. Without
	 * one, it offers to detect it automatically or enter it by hand. Item indexes 0 and 1 match
	 * the order of the items array.
	 */
	private void showAddress() {
		if (this.addressName != null && this.addressName.length() > 0) {
			final CharSequence[] items = {"删除地点","手动设置地点"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.addressName);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			        if (item == 0) {
			        	// Removing only clears the field; the database keeps the old place until
			        	// submitDiary writes this empty value.
			        	addressName = "";
			        	addressButton.setBackgroundResource(R.drawable.moment_address_button);	
			        } else if (item == 1) {
			        	showCustomAddress();
			        }
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			final CharSequence[] items = {"自动获取地点","手动设置地点"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择操作");
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			        if (item == 0) {
			        	update();
			        } else if (item == 1) {
			        	showCustomAddress();
			        }
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * The current name is passed so the picker can show it; the reply arrives under
	 * INT_ADDRESS_MENU.
	 */
	private void showCustomAddress() {
		Intent addressIntent = new Intent(EditMomentActivity.this, MomentAddressActivity.class);
		addressIntent.putExtra("addressName", addressName);
		startActivityForResult(addressIntent, INT_ADDRESS_MENU);
	}
	
	/**
	 * Looks the place up off the UI thread; the task writes addressName and updates the button
	 * when done.
	 */
	private void update() {
		UpdateTextTask updateTextTask= new UpdateTextTask(this);
		updateTextTask.execute();  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
		if (requestCode == INT_CUSTOM_MENU) {
			if (resultCode == RESULT_OK) {
				this.menuName = data.getStringExtra("menuName");
				String name = data.getStringExtra("menuImage"); 

				if (name != null && name.length() > 0) {
					// An empty image name keeps the earlier scene image, so a picker that returns
					// only a name still has an icon to look up.
					this.menuImage = name;
				}
				
				// A non-empty scene name switches to the custom category "99". An empty one falls
				// back to "2" when photos are attached and "1" otherwise, with the matching icon.
				if (this.menuName.length() > 0) {
					this.categoryId = "99";

					int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", this.menuImage.replace(".png", "").replace("-", "_"));
					customMenuButton.setBackgroundResource(iid);
				} else {
					if (this.photoName.length() > 0) {
						this.categoryId = "2";		
						customMenuButton.setBackgroundResource(R.drawable.custom_menu_photo);
					} else {
						this.categoryId = "1";	
						customMenuButton.setBackgroundResource(R.drawable.custom_menu_idear);
					}
				}
			}
		} else if (requestCode == INT_PHOTO_MENU) {
			if (resultCode == RESULT_OK) {
				// The photo list replaces the old one whole. The category is not changed here,
				// because submitDiary recomputes it from photoName.
				this.photoName = data.getStringExtra("photoName"); 
				
				if (this.photoName != null && this.photoName.length() > 0) {
					String[] photoTmp = this.photoName.split(",");
					photoNum.setVisibility(View.VISIBLE);
					photoNum.setText(photoTmp.length + "");
					
					Bitmap bitmap = Bimp.getBitmap(photoTmp[0]);
					photoButton.setImageBitmap(bitmap);
					
					// A custom scene keeps its own icon; otherwise the scene icon follows whether
					// photos are attached.
					if (! this.categoryId.equals("99")) {
						customMenuButton.setBackgroundResource(R.drawable.custom_menu_photo);

					}
				} else {					
					photoNum.setVisibility(View.GONE);
					photoButton.setImageResource(R.drawable.moment_photo_button);
					
					if (! this.categoryId.equals("99")) {
						customMenuButton.setBackgroundResource(R.drawable.custom_menu_idear);
					}
				}
			}
		} else if (requestCode == INT_SOUND_MENU) {
			if (resultCode == RESULT_OK) {
				// Both values are overwritten together; an empty path puts the button back to its
				// unselected look.
				this.soundPath = data.getStringExtra("soundPath");
				this.soundTime = data.getStringExtra("soundTime");	
				
				if (this.soundPath != null && this.soundPath.length() > 0) {
					soundButton.setBackgroundResource(R.drawable.moment_sound_select_button);
				} else {
					soundButton.setBackgroundResource(R.drawable.moment_sound_button);					
				}
			}
		} else if (requestCode == INT_ADDRESS_MENU) {
			if (resultCode == RESULT_OK) {
				String adName = data.getStringExtra("addressName"); 
				// A null or empty reply is normalised to "" so later length checks and the save
				// are safe from null.
				if (adName != null && adName.length() > 0) {
					this.addressName = adName;
					addressButton.setBackgroundResource(R.drawable.moment_address_select_button);	
				} else {
					this.addressName = "";
					addressButton.setBackgroundResource(R.drawable.moment_address_button);	
				}
			}
		} else if (requestCode == INT_FRIEND_MENU) {
			if (resultCode == RESULT_OK) {
				this.friendName = data.getStringExtra("friendName"); 
				
				if (this.friendName != null && this.friendName.length() > 0) {
					friendButton.setBackgroundResource(R.drawable.moment_friend_select_button);
				} else {
					friendButton.setBackgroundResource(R.drawable.moment_friend_button);					
				}
			}
		} else if (requestCode == INT_FACE_MENU) {
			if (resultCode == RESULT_OK) {
				this.faceName = data.getStringExtra("faceName");
				this.weatherName = data.getStringExtra("weatherName");
				
				// Same face-to-drawable mapping as in onCreate, for example "moment_mood2.png"
				// shows "diary_face2".
				if (this.faceName.length() > 0) {
					String newName = this.faceName.replace("moment_mood", "diary_face").replace(".png", "");
					int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", newName);
					faceButton.setBackgroundResource(iid);	
				} else {
					faceButton.setBackgroundResource(R.drawable.moment_face_button);	
				}
			}
		} else if (requestCode == INT_TAG_MENU) {
			if (resultCode == RESULT_OK) {
				String tName = data.getStringExtra("tagName"); 
				// As with the address, a null or empty tag is stored as "".
				if (tName != null && tName.length() > 0) {
					this.tagName = tName;
					tagButton.setBackgroundResource(R.drawable.moment_tag_select_button);	
				} else {
					this.tagName = "";
					tagButton.setBackgroundResource(R.drawable.moment_tag_button);	
				}
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getCurrDate(Date date) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		return sDateFormat.format(date);
	}
	
	private void submitDiary() {
		// At least one of text, photos or sound must be present. momentEditText.length() is the
		// length of its text.
		if (this.momentEditText.length() <= 0 && this.photoName.length() <= 0 && this.soundPath.length() <= 0) {
			new AlertDialog.Builder(this)
			.setTitle("保存提示")
			.setMessage("文字，照片，语音必须选择一项")
			.setPositiveButton("确定", null).show();
		} else {
			// timeDate has no seconds, so the current seconds are appended before parsing. A time
			// of "... HH:mm" becomes "... HH:mm:ss".
			String second = DateFormatHelper.getSecond();
			Date currDate = DateFormatHelper.StrToDate(timeDate+":"+second);
			
			// A local manager separate from the field. It is closed at the end of this method,
			// while the field is closed in onDestroy.
			DBManager dbManager = new DBManager(this);  
			// A fresh record replaces the stored one. Sync status and version are reset to "0", so
			// the edit looks unsynced.
			Diary moment = new Diary();  
			moment.synStatus = "0";
			moment.version = "0";
			moment.context = this.momentEditText.getText().toString();
			
			// Non-custom categories are recomputed here: "2" with photos, "1" without. Custom
			// scenes turn "_" back into "-" to match the stored form.
			if (! this.categoryId.equals("99")) {
				if (this.photoName.length() > 0) {
					moment.sceneImg = "custom-menu-photo.png";
					this.categoryId = "2";
				} else {
					moment.sceneImg = "custom-menu-idear.png";
					this.categoryId = "1";
				}
			} else {
				moment.sceneImg = this.menuImage.replace("_", "-");
				moment.sceneName = this.menuName;
			}
			
			moment.categoryId = this.categoryId;
			moment.imagePath = this.photoName;
			
			// Adds the trailing quote mark only if it is missing: "12" becomes 12". The sound path
			// is saved only when a duration exists.
			if (soundTime != null && soundTime.length() > 0) {
				if (! soundTime.contains("\"")) {
					moment.soundCount = soundTime + "\"";
				} else {
					moment.soundCount = this.soundTime;				
				}
				moment.soundPath = this.soundPath;
			}
			
			moment.addressName = this.addressName;
			moment.friend = this.friendName;
			moment.weather = this.weatherName.replace("moment_", "new");
			moment.diaryFace = this.faceName.replace("moment_", "diary-");
			moment.tagName = this.tagName;
			// All date fields, including both create and update time, come from the chosen time,
			// so editing the time moves the moment in sorted views.
			moment.createYmd = DateFormatHelper.getYYYYMMDD(currDate);
			moment.createYm = DateFormatHelper.getYYYYMM(currDate);
			moment.createMd = DateFormatHelper.getMMDD(currDate);
			moment.sortTime = DateFormatHelper.getSortTime(currDate);
			moment.createTime = DateFormatHelper.getYMDHMS(currDate);
			moment.updateTime = DateFormatHelper.getYMDHMS(currDate);
			// The row is updated before resource rows are added and before sharing, which reads
			// the fields set on this object.
			dbManager.updateMomentById(momentId, moment);  
			
			// A new audio resource row is added only when a sound exists and its path differs from
			// the one loaded in onCreate.
			if (this.soundPath != null && this.soundPath.length() > 0 && ! this.oldSoundPath.equals(this.soundPath)) {
				Resource resource = new Resource();
				resource.diaryId = "0";
				resource.resourcePath = this.soundPath;
				resource.resourceRootPath = "/audio/";
				resource.resourceUpDownFlag = "0";
				resource.resourceSyncFlag = "0";
				resource.errorCount = "0";
				resource.deleteFlag = "0";
				dbManager.addResource(resource);
			}
			// The whole list is compared as one string. Old "a.jpg" and new "a.jpg,b.jpg" differ,
			// so rows are added for both entries.
			if (this.photoName != null && this.photoName.length() > 0 && ! this.oldImagePath.equals(this.photoName)) {
				String[] tmp = this.photoName.split(",");
				for (int i = 0; i < tmp.length; i++) {
					Resource resource = new Resource();
					resource.diaryId = "0";
					resource.resourcePath = tmp[i];
					resource.resourceRootPath = "/images/";
					resource.resourceUpDownFlag = "0";
					resource.resourceSyncFlag = "0";
					resource.errorCount = "0";
					resource.deleteFlag = "0";
					dbManager.addResource(resource);
				}
			}
			
			// Sharing happens before closeDB, and the screen finishes regardless of the request's
			// outcome.
			if (this.shareFlag) {
				shareDiaryToWall(moment);				
			}
			dbManager.closeDB(); 
			
			// Tells the caller the moment was saved; goback finishes without setting a result.
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Sends the moment's text, face, weather and create time with fixed styling values and blanked
	 * media fields. No callback is passed, so the response is not handled here.
	 */
	private void shareDiaryToWall(Diary moment) {
		// access the parameters to be submitted  	
        RequestParams reqparams = SystemHelper.getCommonParams(this);
        reqparams.addBodyParameter("context", moment.context);
        reqparams.addBodyParameter("diaryFace", moment.diaryFace);
        reqparams.addBodyParameter("city", "");
        reqparams.addBodyParameter("fontColor", "#7a5f4f");
        reqparams.addBodyParameter("fontStyle", "Helvetica Neue");
        reqparams.addBodyParameter("fontSize","20");
        reqparams.addBodyParameter("imagePath","");
        reqparams.addBodyParameter("lat", "0");
        reqparams.addBodyParameter("lon", "0");
        reqparams.addBodyParameter("latterPaper", "letter-paper0.jpg");
        reqparams.addBodyParameter("soundCount", "");
        reqparams.addBodyParameter("soundPath", "");
        reqparams.addBodyParameter("sticker", "");
        reqparams.addBodyParameter("weather", moment.weather);
        reqparams.addBodyParameter("clientCreateTime", moment.createTime);
  
        HttpUtils http = new HttpUtils();
        // The endpoint is built from the configured server address plus a fixed path.
        http.send(HttpRequest.HttpMethod.POST, ConstentCommon.serverAddress() + "/u/diarywall/addDwDiary", reqparams, null);    
	}
	
	private void goback() {
		// Leaves without saving; any picker selections made on this screen are discarded.
		this.finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		boolean flag = false; 
		switch ( item.getItemId() ) { 
	        case android.R.id.home: 
	            finish();
	            flag = true;
	            break;
	        default: 
	            flag = super.onOptionsItemSelected(item); 		
		}
		return flag; 
	} 
	
	//记录页面开始
	@Override
	public void   onResume() {
		super.onResume();
		// The analytics agent is told of each resume and pause so it can time the page; the two
		// calls must stay paired.
		MobclickAgent.onResume(this);
	}
	//记录页面结束
	@Override
	public void  onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Closes the manager opened in onCreate; submitDiary closes its own separate instance.
		super.onDestroy();
		if (dbManager != null) {
			dbManager.closeDB(); 
		}
	}
	
	/**
	 * Inner task that reads and writes the activity's addressName and addressButton directly.
	 */
	class UpdateTextTask extends AsyncTask<Void, Integer, Integer> {

		private Context context;  
		
	    UpdateTextTask(Context context) {
	    	this.context = context;
	    }
	    
	    @Override  
	    protected void onPreExecute() {  
	    }  

	    @Override  
	    protected Integer doInBackground(Void... params) {  
	    	// Runs on a background thread; the looked-up name replaces addressName even when
	    	// empty. The returned value is not used.
	    	addressName =  LocationUtil.getCNBylocation(context); 
	        return null;  
	    }  

	    @Override  
	    protected void onPostExecute(Integer integer){  
	    	// Runs on the UI thread. The button is highlighted only when a name was found;
	    	// otherwise it keeps its current look.
	    	if (addressName != null && addressName.length() > 0) {
	    		addressButton.setBackgroundResource(R.drawable.moment_address_select_button);
			} 
	    }
	    
	}
}
