/*
 * Lets the user compose a short diary entry: text plus optional photos, a sound clip, a place, a
 * mentioned friend, a tag, a mood and weather, a custom category and a chosen time. onCreate wires
 * the header and toolbar buttons. Most buttons open a sub-screen with startActivityForResult,
 * passing the current value. onActivityResult stores what comes back in this activity's string
 * fields and switches the button images. Confirming runs submitDiary, which checks for content and
 * then has realSubmitDiary write one Diary row and one Resource row per sound or photo through
 * DBManager, optionally post the entry over HTTP, close the database and finish with RESULT_OK.
 * The back button, the back key and the home item all go through goback, which asks before
 * discarding content.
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 手记写日记界面
 */
public class WriteMomentActivity extends BaseActivity {

    // 自定义菜单
    public static final int INT_CUSTOM_MENU = 1;
    // 照片菜单
    public static final int INT_PHOTO_MENU = 3;
    // 声音菜单
    public static final int INT_SOUND_MENU = 4;
    // 地址菜单
    public static final int INT_ADDRESS_MENU = 5;
    // 朋友菜单
    public static final int INT_FRIEND_MENU = 6;
    // 表情菜单
    public static final int INT_FACE_MENU = 7;
    // 标签菜单
    public static final int INT_TAG_MENU = 8;

    // 输入框
    private EditText momentEditText;
    // 自定义菜单按钮
    private Button customMenuButton;
    // 发布时间按钮
    private Button timeButton;
    // 分享按钮
    private Button shareButton;
    // 照片按钮
    private ImageView photoButton;
    // 照片数量文本
    private TextView photoNum;
    // 声音按钮
    private Button soundButton;
    // 地址按钮
    private Button addressButton;
    // 朋友按钮
    private Button friendButton;
    // 标签按钮
    private Button tagButton;
    // 表情按钮
    private Button faceButton;

    // 菜单文本名称
    private String menuName = "";
    // 菜单图片名称
    private String menuImage = "custom_menu_idear.png";
    // 发布时间
    private String timeDate = "";
    // 照片名称
    private String photoName = "";
    // 声音路径
    private String soundPath = "";
    // 声音时间
    private String soundTime = "";
    // 地址名称
    private String addressName = "";
    // 朋友名称
    private String friendName = "";
    // 表情名称
    private String faceName = "";
    // 天气名称
    private String weatherName = "";
    // 标签名称
    private String tagName = "";
    // 分类Id
    private String categoryId = "1";
    // 分享标识
    private boolean shareFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature request that follows must stay before setContentView, because Android
        // rejects feature requests once content has been added.
        super.onCreate(savedInstanceState);
        /* 设置无标题 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置图片布
        setContentView(R.layout.write_moment);

        // 设置标题
        TextView informtionText = (TextView) findViewById(R.id.header_title_text);
        informtionText.setText(R.string.write_moment_title);

        // 显示头部背景
        int imageId = SystemHelper.getHeaderImage();
        // The header background drawable id is picked at run time by SystemHelper rather than
        // fixed in the layout, so it is applied here after the view is found.
        ImageView headBgImage = (ImageView) findViewById(R.id.header_bg_image);
        headBgImage.setBackgroundResource(imageId);

        // 设置返回按钮图标
        int backId = SystemHelper.getbackImage();
        Button backButton = (Button) findViewById(R.id.header_goback_button);
        backButton.setBackgroundResource(backId);

        // The header back button shares the discard check in goback with the back key and the home
        // menu item.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goback();
            }
        });

        // 设置对号按钮
        int rightId = SystemHelper.getRightImage(2);
        // The check-mark image also comes from SystemHelper; the argument 2 is passed through as
        // is.
        Button confirmButton = (Button) findViewById(R.id.header_confirm_button);
        confirmButton.setBackgroundResource(rightId);

        // Confirming does not save directly: submitDiary first checks that the entry has content
        // unless a custom category is chosen.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitDiary();
            }
        });

        // 自定义菜单按钮
        customMenuButton = (Button) findViewById(R.id.moment_custom_menu_button);
        customMenuButton.setBackgroundResource(R.drawable.custom_menu_idear);
        // The current custom menu name is sent to the chooser, and its answer comes back in
        // onActivityResult under INT_CUSTOM_MENU, where categoryId and the button image are
        // updated.
        customMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(WriteMomentActivity.this,
                        MomentCustonMenuActivity.class);
                intent.putExtra("menuName", menuName);
                startActivityForResult(intent, INT_CUSTOM_MENU);
            }
        });

        // 处理接收的日期参数
        String inputDate = getIntent().getStringExtra("inputDate");
        // A missing or empty "inputDate" extra means the entry starts at the current time;
        // otherwise the given string is parsed by DateFormatHelper.StrToDate.
        Date date;
        if (inputDate == null || inputDate.length() <= 0) {
            date = new Date();
        } else {
            date = DateFormatHelper.StrToDate(inputDate);
        }
        // timeDate holds only minutes (yyyy-MM-dd HH:mm); realSubmitDiary later adds seconds
        // before building the saved date.
        timeDate = getCurrDate(date);
        // 发布时间按钮
        timeButton = (Button) findViewById(R.id.moment_time_button);
        timeButton.setText(timeDate);
        timeButton.setBackgroundResource(R.drawable.moment_time_button);
        timeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog reports the picked time through this listener. An empty string leaves
                // the current time and button text unchanged, and the dialog is dismissed in every
                // case.
                MomentTimeListener myListener = new MomentTimeListener() {
                    @Override
                    public void refreshActivity(String date, Dialog dialog) {
                        if (date.length() > 0) {
                            timeDate = date;
                            timeButton.setText(timeDate);
                        }
                        dialog.dismiss();
                    }
                };
                // The builder is seeded with the button's current text, so the dialog opens at the
                // time already chosen.
                MomentTimeDialog.Builder builder = new MomentTimeDialog.Builder(WriteMomentActivity.this, myListener,
                        timeButton.getText().toString());
                builder.create().show();
            }
        });

        // 分享图标按钮
        shareButton = (Button) findViewById(R.id.moment_share_button);
        // When SystemHelper.getDWFlag is false the share button is hidden, so shareFlag can never
        // become true and realSubmitDiary never posts the entry.
        if (SystemHelper.getDWFlag(this, 1)) {
            shareButton.setBackgroundResource(R.drawable.moment_share_no);
            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 设置分享按钮背景
                    String email = PreferencesUtils.getString(WriteMomentActivity.this,
                            "email", "");
                    // Without a stored email the user only sees a warning dialog and shareFlag
                    // keeps its value.
                    if (email == null || email.length() <= 0) {
                        new AlertDialog.Builder(WriteMomentActivity.this)
                                .setTitle("分享提示")
                                .setMessage("您尚未注册或登录星河账号，无法分享到日记墙")
                                .setPositiveButton("确定", null).show();
                    } else {
                        // Each tap flips shareFlag and swaps the icon to match, so the icon always
                        // shows whether the saved entry will also be posted.
                        if (shareFlag) {
                            shareFlag = false;
                            shareButton.setBackgroundResource(R.drawable.moment_share_no);
                        } else {
                            shareFlag = true;
                            shareButton.setBackgroundResource(R.drawable.moment_share_yes);
                        }
                    }
                }
            });
        } else {
            // 隐藏图标按钮
            shareButton.setVisibility(View.GONE);
        }

        // 照片图标按钮
        photoButton = (ImageView) findViewById(R.id.moment_photo_button);
        // The photo screen gets the current comma-separated photo list so it can show or edit the
        // photos already picked.
        photoButton.setImageResource(R.drawable.moment_photo_button);
        photoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(WriteMomentActivity.this, MomentPhotoActivity.class);
                intent.putExtra("photoName", photoName);
                startActivityForResult(intent, INT_PHOTO_MENU);
            }
        });

        // 照片数量
        photoNum = (TextView) findViewById(R.id.moment_photo_num);
        // The count badge stays hidden until onActivityResult receives a non-empty photo list.
        photoNum.setVisibility(View.GONE);

        // 声音图标按钮
        soundButton = (Button) findViewById(R.id.moment_sound_button);
        soundButton.setBackgroundResource(R.drawable.moment_sound_button);
        soundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The sound screen gets the current path and duration and a fixed "soundLength" of
                // 60. The new path and time come back under INT_SOUND_MENU.
                Intent intent = new Intent(WriteMomentActivity.this, MomentSoundActivity.class);
                intent.putExtra("soundPath", soundPath);
                intent.putExtra("soundTime", soundTime);
                intent.putExtra("soundLength", 60);
                // 启动录音
                startActivityForResult(intent, INT_SOUND_MENU);
            }
        });

        // 当前定位按钮
        addressButton = (Button) findViewById(R.id.moment_address_button);
        addressButton.setBackgroundResource(R.drawable.moment_address_button);
        addressButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the other toolbar buttons, this one first shows a choice dialog. Its
                // options depend on whether a place is already set.
                showAddress();
            }
        });

        // 提到朋友按钮
        friendButton = (Button) findViewById(R.id.moment_friend_button);
        friendButton.setBackgroundResource(R.drawable.moment_friend_button);
        friendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The friend screen gets the current friend name; the result is handled under
                // INT_FRIEND_MENU.
                Intent intent = new Intent(WriteMomentActivity.this, MomentFriendActivity.class);
                intent.putExtra("friendName", friendName);
                // 启动朋友操作
                startActivityForResult(intent, INT_FRIEND_MENU);
            }
        });

        // 标签菜单按钮
        tagButton = (Button) findViewById(R.id.moment_tag_button);
        tagButton.setBackgroundResource(R.drawable.moment_tag_button);
        tagButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tag screen gets the current tag; an empty returned tag resets the field and
                // the icon.
                Intent intent = new Intent(WriteMomentActivity.this, MomentTagActivity.class);
                intent.putExtra("tagName", tagName);
                // 启动标签操作
                startActivityForResult(intent, INT_TAG_MENU);
            }
        });

        // 表情信息按钮
        faceButton = (Button) findViewById(R.id.moment_face_button);
        faceButton.setBackgroundResource(R.drawable.moment_face_button);
        faceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // One screen edits both weather and mood, so both current values are sent and both
                // come back under INT_FACE_MENU.
                Intent intent = new Intent(WriteMomentActivity.this, MomentWeatherActivity.class);
                intent.putExtra("weatherName", weatherName);
                intent.putExtra("faceName", faceName);
                // 启动天气心情操作
                startActivityForResult(intent, INT_FACE_MENU);
            }
        });

        // 设置输入框焦点
        momentEditText = (EditText) findViewById(R.id.moment_edit_text);
        // Focus starts in the text box so the user can type at once.
        momentEditText.requestFocus();

    }

    /**
     * 显示地点操作菜单
     */
    private void showAddress() {
        // With a place set, item 0 clears it and item 1 opens manual entry. With no place, item 0
        // starts the location lookup in update() and item 1 opens manual entry.
        if (addressName != null && addressName.length() > 0) {
            final CharSequence[] items = { "删除地点", "手动设置地点" };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(addressName);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        // 删除地点
                        addressName = "";
                        addressButton.setBackgroundResource(R.drawable.moment_address_button);
                    } else if (item == 1) {
                        // 手动设置地点
                        showCustomAddress();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            final CharSequence[] items = { "自动获取地点", "手动设置地点" };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择操作");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        // 刷新GPS当前位置
                        update();
                    } else if (item == 1) {
                        // 手动设置地点
                        showCustomAddress();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * 手动输入地点信息
     */
    private void showCustomAddress() {
        // The manual entry screen starts from the current place name; its answer is handled under
        // INT_ADDRESS_MENU.
        Intent intent = new Intent(this, MomentAddressActivity.class);
        intent.putExtra("addressName", addressName);
        startActivityForResult(intent, INT_ADDRESS_MENU);
    }

    /***
     * 自动获取地点信息
     */
    private void update() {
        // The lookup runs in an AsyncTask so it does not block the UI thread; its result is shown
        // in onPostExecute.
        UpdateTextTask updatetextTask = new UpdateTextTask(this);
        updatetextTask.execute();
    }

    /**
     * Fetches the place name off the UI thread. doInBackground writes the name straight into the
     * activity's addressName field and returns null. onPostExecute then reads that field on the UI
     * thread to pick the icon or show a failure toast.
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
            // A null or empty result from LocationUtil counts as failure in onPostExecute.
            addressName = LocationUtil.getCNBylocation(context);
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Success marks the address button as selected. Failure leaves the icon alone and
            // shows a short toast.
            if (addressName != null && addressName.length() > 0) {
                addressButton.setBackgroundResource(R.drawable.moment_address_select_button);
            } else {
                Toast.makeText(WriteMomentActivity.this, "获取地理位置失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 接收各界面回调处理
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on RESULT_OK, so backing out of a sub-screen keeps the earlier
        // values and icons.
        if (requestCode == INT_CUSTOM_MENU) {
            if (resultCode == RESULT_OK) {
                menuName = data.getStringExtra("menuName");
                String name = data.getStringExtra("menuImage");
                // A null or empty image name keeps the previous menuImage, which starts as the
                // default idea image.
                if (name != null && name.length() > 0) {
                    menuImage = name;
                }
                // A non-empty menu name switches to the custom category "99". The image name is
                // turned into a drawable name, for example "custom_menu_idear.png" becomes
                // "custom_menu_idear", and that drawable's id is looked up. An empty name falls
                // back to category "2" when photos are picked, or "1" when none are.
                if (menuName.length() > 0) {
                    categoryId = "99";
                    String result = menuImage.replace(".png", "");
                    result = result.replace("-", "_");
                    int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", result);
                    customMenuButton.setBackgroundResource(iid);
                } else {
                    if (photoName.length() > 0) {
                        categoryId = "2";
                        customMenuButton.setBackgroundResource(R.drawable.custom_menu_photo);
                    } else {
                        categoryId = "1";
                        customMenuButton.setBackgroundResource(R.drawable.custom_menu_idear);
                    }
                }
            }
        } else if (requestCode == INT_PHOTO_MENU) {
            if (resultCode == RESULT_OK) {
                // photoName is a comma-separated list. For example, "a.jpg,b.jpg" shows a count of
                // 2 and uses a.jpg as the thumbnail.
                photoName = data.getStringExtra("photoName");
                if (photoName != null && photoName.length() > 0) {
                    String photoTmp[] = photoName.split(",");
                    photoNum.setVisibility(View.VISIBLE);
                    photoNum.setText(photoTmp.length + "");
                    Bitmap bitmap = Bimp.getBitmap(photoTmp[0]);
                    photoButton.setImageBitmap(bitmap);
                    // The category icon follows the photos only when no custom category ("99") is
                    // chosen, so a chosen custom image is never overwritten here.
                    if (!categoryId.equals("99")) {
                        // 显示为照片图标
                        customMenuButton.setBackgroundResource(R.drawable.custom_menu_photo);
                    }
                } else {
                    // An empty or null list hides the count and restores the default photo and
                    // idea icons.
                    photoNum.setVisibility(View.GONE);
                    photoButton.setImageResource(R.drawable.moment_photo_button);
                    if (!categoryId.equals("99")) {
                        // 显示为想法图标
                        customMenuButton.setBackgroundResource(R.drawable.custom_menu_idear);
                    }
                }
            }
        } else if (requestCode == INT_SOUND_MENU) {
            if (resultCode == RESULT_OK) {
                soundPath = data.getStringExtra("soundPath");
                soundTime = data.getStringExtra("soundTime");
                // The icon shows selected only when a recording path came back; soundTime is
                // stored either way.
                if (soundPath != null && soundPath.length() > 0) {
                    soundButton.setBackgroundResource(R.drawable.moment_sound_select_button);
                } else {
                    soundButton.setBackgroundResource(R.drawable.moment_sound_button);
                }
            }
        } else if (requestCode == INT_ADDRESS_MENU) {
            if (resultCode == RESULT_OK) {
                String addName = data.getStringExtra("addressName");
                // A non-empty manual name replaces the place. An empty one clears it, just like
                // the delete option in showAddress.
                if (addName != null && addName.length() > 0) {
                    addressName = addName;
                    addressButton.setBackgroundResource(R.drawable.moment_address_select_button);
                } else {
                    addressName = "";
                    addressButton.setBackgroundResource(R.drawable.moment_address_button);
                }
            }
        } else if (requestCode == INT_FRIEND_MENU) {
            if (resultCode == RESULT_OK) {
                // The returned friend name is stored as is; only its emptiness picks the icon.
                friendName = data.getStringExtra("friendName");
                if (friendName != null && friendName.length() > 0) {
                    friendButton.setBackgroundResource(R.drawable.moment_friend_select_button);
                } else {
                    friendButton.setBackgroundResource(R.drawable.moment_friend_button);
                }
            }
        } else if (requestCode == INT_FACE_MENU) {
            if (resultCode == RESULT_OK) {
                faceName = data.getStringExtra("faceName");
                weatherName = data.getStringExtra("weatherName");
                // The mood file name is mapped to a drawable name. For example,
                // "moment_mood_x.png" becomes "diary_face_x", and that drawable is shown on the
                // button.
                if (faceName.length() > 0) {
                    String newName = faceName.replace("moment_mood", "diary_face");
                    newName = newName.replace(".png", "");
                    int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", newName);
                    faceButton.setBackgroundResource(iid);
                } else {
                    faceButton.setBackgroundResource(R.drawable.moment_face_button);
                }
            }
        } else if (requestCode == INT_TAG_MENU) {
            if (resultCode == RESULT_OK) {
                String tName = data.getStringExtra("tagName");
                // Same pattern as the place: a non-empty tag is stored with the selected icon, and
                // an empty one resets both.
                if (tName != null && tName.length() > 0) {
                    tagName = tName;
                    tagButton.setBackgroundResource(R.drawable.moment_tag_select_button);
                } else {
                    tagName = "";
                    tagButton.setBackgroundResource(R.drawable.moment_tag_button);
                }
            }
        }
    }

    /**
     * 返回当前系统日期字符串
     */
    @SuppressLint("SimpleDateFormat")
    private String getCurrDate(Date date) {
        // Formats to the minute only. The time dialog exchanges this format, and realSubmitDiary
        // appends seconds to it.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sDateFormat.format(date);
    }

    /**
     * 提交日记判断
     */
    private void submitDiary() {
        // A custom category ("99") may be saved with no content. Any other entry needs text, at
        // least one photo or a recording.
        if (categoryId.equals("99")) {
            // 是自定义菜单,可以为空内容
            realSubmitDiary();
        } else {
            if (momentEditText.length() > 0 || photoName.length() > 0 || soundPath.length() > 0) {
                // 保存数据
                realSubmitDiary();
            } else {
                // Nothing is saved and the screen stays open; the dialog only informs the user.
                new AlertDialog.Builder(this).setTitle("保存提示").setMessage("文字，照片，语音必须选择一项")
                        .setPositiveButton("确定", null).show();
            }
        }
    }

    /**
     * 真正提交手记
     */
    private void realSubmitDiary() {
        // timeDate has no seconds, so ":" plus DateFormatHelper.getSecond() is appended before
        // parsing. currDate is the source of every date field set below.
        String second = DateFormatHelper.getSecond();
        Date currDate = DateFormatHelper.StrToDate(timeDate + ":" + second);
        DBManager dbManager = new DBManager(this);
        // 数据库新增日记
        Diary diary = new Diary();
        // The new row starts with these fixed "0" flags and version, and remoteId "0"; only userId
        // comes from SystemHelper.
        diary.userId = SystemHelper.getUserId(this);
        diary.deleteFlag = "0";
        diary.synStatus = "0";
        diary.version = "0";
        diary.remoteId = "0";
        diary.context = momentEditText.getText().toString();
        // For non-custom entries the category is decided again from the final photo list: "2" with
        // a photo scene image, or "1" with the idea image. The stored category therefore matches
        // what is saved.
        if (!categoryId.equals("99")) {
            if (photoName.length() > 0) {
                diary.sceneImg = "custom-menu-photo.png";
                categoryId = "2";
            } else {
                diary.sceneImg = "custom-menu-idear.png";
                categoryId = "1";
            }
        } else {
            // Custom entries store the image name with "_" turned back into "-", for example
            // "custom_menu_x.png" becomes "custom-menu-x.png". This reverses the "-" to "_" change
            // made when the button image is looked up.
            diary.sceneImg = menuImage.replace("_", "-");
            diary.sceneName = menuName;
        }
        diary.categoryId = categoryId;
        // Coordinates and city are stored as fixed values; the place chosen on this screen goes
        // only into addressName.
        diary.lat = "0.0";
        diary.lon = "0.0";
        diary.city = "";
        diary.imagePath = photoName;
        // Sound fields are set only when a duration exists. A trailing double quote is added if
        // absent, for example "12" becomes 12 followed by a quote mark.
        if (soundTime != null && soundTime.length() > 0) {
            if (!soundTime.contains("\"")) {
                diary.soundCount = soundTime + "\"";
            } else {
                diary.soundCount = soundTime;
            }
            diary.soundPath = soundPath;
        }
        // 地址
        diary.addressName = addressName;
        // 提朋友
        diary.friend = friendName;
        // 天气
        diary.weather = weatherName.replace("moment_", "new");
        // 心情
        diary.diaryFace = faceName.replace("moment_", "diary-");
        // 标签
        diary.tagName = tagName;
        // 计算流量,录音每秒8,每张照片100
        int byteLength = 1;
        if (soundTime != null && soundTime.length() > 0) {
            byteLength = byteLength + Integer.parseInt(soundTime) * 8;
        }
        if (photoName != null && photoName.length() > 0) {
            String[] tmp = photoName.split(",");
            byteLength = byteLength + tmp.length * 100;
        }
        diary.byteLength = byteLength + "";
        // 公共信息
        diary.createYmd = DateFormatHelper.getYYYYMMDD(currDate);
        diary.createYm = DateFormatHelper.getYYYYMM(currDate);
        diary.createMd = DateFormatHelper.getMMDD(currDate);
        diary.sortTime = DateFormatHelper.getSortTime(currDate);
        diary.createTime = DateFormatHelper.getYMDHMS(currDate);
        diary.updateTime = DateFormatHelper.getYMDHMS(currDate);
        // The diary row is written before its resources, and every resource row below gets diaryId
        // "0".
        dbManager.addDiary(diary);

        // 设置同步资源表
        if (soundPath != null && soundPath.length() > 0) {
            // 说明录过音添加音频
            Resource resource = new Resource();
            resource.diaryId = "0";
            resource.resourcePath = soundPath;
            resource.resourceRootPath = "/audio/";
            resource.resourceUpDownFlag = "0";
            resource.resourceSyncFlag = "0";
            resource.errorCount = "0";
            resource.deleteFlag = "0";
            dbManager.addResource(resource);
        }
        if (photoName != null && photoName.length() > 0) {
            // Each comma-separated photo gets its own resource row under "/images/".
            String[] tmp = photoName.split(",");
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

        // 可能需要分享一下
        if (shareFlag) {
            // 和后台同步数据
            shareDiaryToWall(diary);
        }

        // 记得关闭数据库
        dbManager.closeDB();

        // 返回码
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 分享一篇日记到日记墙
     */
    private void shareDiaryToWall(Diary diary) {
        // The request starts from SystemHelper's common parameters. Only the text, mood, weather
        // and creation time come from the diary; the other fields are fixed values, and photos and
        // sound are sent as empty strings.
        RequestParams reqparams = SystemHelper.getCommonParams(WriteMomentActivity.this);
        // 上传内容
        reqparams.addBodyParameter("context", diary.context);
        // 日记表情
        reqparams.addBodyParameter("diaryFace", diary.diaryFace);
        // 城市
        reqparams.addBodyParameter("city", "");
        // 字体颜色
        reqparams.addBodyParameter("fontColor", "#7a5f4f");
        // 字体样式
        reqparams.addBodyParameter("fontStyle", "Helvetica Neue");
        // 字体大小
        reqparams.addBodyParameter("fontSize", "20");
        // 图片路径
        reqparams.addBodyParameter("imagePath", "");
        // 经度纬度
        reqparams.addBodyParameter("lat", "0");
        reqparams.addBodyParameter("lon", "0");
        // 背景号
        reqparams.addBodyParameter("latterPaper", "letter-paper0.jpg");
        // 录音时长
        reqparams.addBodyParameter("soundCount", "");
        // 录音路径
        reqparams.addBodyParameter("soundPath", "");
        // 贴纸
        reqparams.addBodyParameter("sticker", "");
        // 天气
        reqparams.addBodyParameter("weather", diary.weather);
        // 自动录入的时间
        reqparams.addBodyParameter("clientCreateTime", diary.createTime);
        // The POST is sent with no callback, so the response is not examined and the result is not
        // recorded locally.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, ConstentCommon.serverAddress() + "/u/diarywall/addDwDiary",
                reqparams, null);
    }

    /**
     * 取消保存日记
     */
    private void goback() {
        // This is the same content test as submitDiary. The user is asked to confirm only when
        // text, photos or sound would be lost; an empty entry closes at once.
        if (momentEditText.length() > 0 || photoName.length() > 0 || soundPath.length() > 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("删除提醒");
            alert.setMessage("您确定要删除这篇日记吗？");
            alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming discards the entry without touching the database, and no result
                    // is set.
                    closeView();
                }
            });
            alert.setNegativeButton("取消", null);
            alert.show();
        } else {
            finish();
        }
    }

    /**
     * 关闭界面
     */
    private void closeView() {
        finish();
    }

    /* 监听返回的按钮事件 */
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed after the same discard check as the other back paths; other
        // items go to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            goback();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /* 监听back按钮 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听是否为back返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always consumed here. Returning true stops the default handling,
            // which would close the screen without the discard check.
            goback();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onResume() {
        super.onResume();
        // The analytics agent is told about each resume; onPause makes the matching call.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        // Pairs with the onResume call so the analytics agent can track how long the screen was
        // shown.
        MobclickAgent.onPause(this);
    }

    /**
     * Nothing is released here; the database is opened and closed inside realSubmitDiary.
     */
    protected void onDestroy() {
        super.onDestroy();
    }

}
