/*
 * Shows a paged server feed of diaries in a pull-to-refresh list, switchable between three feeds:
 * recommended, hot and newest. The tab buttons set currentType and call getData(0, true); pulling
 * down calls onRefresh and pulling up calls onLoadMore, and both also go through getData. getData
 * picks the endpoint from currentType and posts page and baseId. On success, a refresh replaces
 * diarywallEntityList and resets paging, while a load-more appends to it; every outcome then stops
 * the list indicators through onLoad. Opening a diary starts request 101, and a RESULT_OK reply
 * removes that entry locally; writing a diary starts request 102.
 */
package com.melviro.maydiary.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.DiaryWallListViewAdapter;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.constent.ConstentCommon;
import com.melviro.maydiary.utils.JsonUtil;
import com.melviro.maydiary.view.entity.DiaryWallEntity;
import com.melviro.maydiary.view.entity.QueryDiaryWallEntity;
import com.melviro.maydiary.widget.xlist.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiaryWallActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView listView;
	private DiaryWallListViewAdapter diarywallListViewAdapter;
	/**
	 * The adapter is built on this same list object, so it is cleared and refilled in place, never
	 * reassigned, and notifyDataSetChanged redraws it.
	 */
	private List<DiaryWallEntity> diarywallEntityList = new ArrayList<DiaryWallEntity>();
	private ProgressDialog proDialog;

	private Button recommentButton;
	private Button hotButton;
	private Button newestButton;
	private Button myDiaryButton;

	private ImageButton gobackButton;
	/**
	 * Index of the last page loaded. A successful refresh sets it back to 0, each successful
	 * load-more adds 1, and onLoadMore requests currentPage + 1.
	 */
	private int currentPage = 0;
	/** 当前加载的方式：1为推荐；2为热门；3为最新 */
	private int currentType = 1;
	// 分页查询时用的基本标志
	private int baseId = 0;

	private static final String DATE_FORMAT = "MM-dd kk:mm:ss";
	/**
	 * Position in diarywallEntityList of the diary last opened in detail; onActivityResult removes
	 * this entry when request 101 returns RESULT_OK.
	 */
	private int diaryIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diarywall);

		// Dismissed in getData's callbacks; each tab click replaces proDialog with a new dialog.
		proDialog = ProgressDialog.show(this, "", "日记墙加载中...");

		// 推荐
		recommentButton = (Button) findViewById(R.id.dw_recommend_button);
		// Recommended starts highlighted because currentType starts at 1, so the first load
		// fetches that feed.
		recommentButton.setBackgroundResource(R.drawable.dw_recommend_hight);
		recommentButton.setTextColor(Color.parseColor("#FF6A6A"));
		recommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				proDialog = ProgressDialog.show(DiaryWallActivity.this, "",
						"推荐日记加载中...");
				recommentButton
						.setBackgroundResource(R.drawable.dw_recommend_hight);
				recommentButton.setTextColor(Color.parseColor("#FF6A6A"));
				hotButton.setBackgroundResource(R.drawable.dw_hot_button);
				hotButton.setTextColor(Color.WHITE);
				newestButton.setBackgroundResource(R.drawable.dw_new_button);
				newestButton.setTextColor(Color.WHITE);
				// Must be set before getData, which chooses the URL from currentType; passing true
				// also resets baseId and replaces the list.
				currentType = 1;
				getData(0, true);
			}
		});

		// 热门
		hotButton = (Button) findViewById(R.id.dw_hot_button);
		hotButton.setBackgroundResource(R.drawable.dw_hot_button);
		hotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				proDialog = ProgressDialog.show(DiaryWallActivity.this, "",
						"热门日记加载中...");
				recommentButton
						.setBackgroundResource(R.drawable.dw_recommend_button);
				recommentButton.setTextColor(Color.WHITE);
				hotButton.setBackgroundResource(R.drawable.dw_hot_hight);
				hotButton.setTextColor(Color.parseColor("#FF6A6A"));
				newestButton.setBackgroundResource(R.drawable.dw_new_button);
				newestButton.setTextColor(Color.WHITE);
				currentType = 2;
				getData(0, true);
			}
		});

		// 最新
		newestButton = (Button) findViewById(R.id.dw_newest_button);
		newestButton.setBackgroundResource(R.drawable.dw_new_button);
		newestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				proDialog = ProgressDialog.show(DiaryWallActivity.this, "",
						"最新日记加载中...");
				recommentButton
						.setBackgroundResource(R.drawable.dw_recommend_button);
				recommentButton.setTextColor(Color.WHITE);
				hotButton.setBackgroundResource(R.drawable.dw_hot_button);
				hotButton.setTextColor(Color.WHITE);
				newestButton.setBackgroundResource(R.drawable.dw_new_hight);
				newestButton.setTextColor(Color.parseColor("#FF6A6A"));
				currentType = 3;
				getData(0, true);
			}
		});

		// 我的日记
		myDiaryButton = (Button) findViewById(R.id.my_diary_button);
		myDiaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkUser shows a login prompt and returns false when no email is stored, so the
				// next screen opens only for a logged-in user.
				if (checkUser()) {
					Intent intent = new Intent(DiaryWallActivity.this,
							MyDiaryWallActivity.class);
					DiaryWallActivity.this.startActivity(intent);
				}
			}
		});

		// 返回按钮
		gobackButton = (ImageButton) this.findViewById(R.id.go_back_button);
		gobackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeView();
			}
		});

		// 写日记按钮
		Button addDiaryButton = (Button) this
				.findViewById(R.id.dw_add_diary_button);
		addDiaryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkUser()) {
					Intent intent = new Intent(DiaryWallActivity.this,
							WriteDiaryWallActivity.class);
					DiaryWallActivity.this.startActivityForResult(intent, 102);
				}
			}
		});

		listView = (XListView) findViewById(R.id.dw_list);
		// Load-more stays off until a refresh returns at least 10 diaries.
		listView.setPullLoadEnable(false);
		// The request goes out before the adapter is created; the adapter field is used only
		// inside the response callbacks.
		getData(0, true);
		diarywallListViewAdapter = new DiaryWallListViewAdapter(this,
				android.R.layout.simple_expandable_list_item_1, diarywallEntityList);
		listView.setAdapter(diarywallListViewAdapter);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Position 0 is the list header, so tapping the first diary gives index 1, which
				// maps to entry 0.
				diaryIndex = index - 1;
				// 减1的原因是List列表上面本身有一个title
				Intent intent = new Intent(DiaryWallActivity.this,
						DiaryWallDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("diarywall",
						diarywallEntityList.get(index - 1));
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);
			}
		});
	}

	/**
	 * Returns true when SystemHelper holds a non-empty email. Otherwise it shows a dialog whose
	 * positive button opens LoginActivity and returns false at once, without waiting for the
	 * user's choice.
	 */
	public boolean checkUser() {
		String email = SystemHelper.getEmail(this);
		if (email == null || email.length() <= 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作提醒");
			builder.setMessage("登录后才可以使用这项功能哦！");
			builder.setPositiveButton("注册或登录",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showLogin();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
			return false;
		} else {
			return true;
		}
	}

	private void showLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * page is the page number sent to the server, and isDropDown selects replace (true) or append
	 * (false) on success. A currentType outside 1 to 3 returns without sending anything.
	 */
	public void getData(final int page, final boolean isDropDown) {
		String postUrl = "";
		if (currentType == 1) {
			postUrl = ConstentCommon.serverAddress() + "/c/diarywall/getRecommendDiaryList";
		} else if (currentType == 2) {
			postUrl = ConstentCommon.serverAddress() + "/c/diarywall/getHotDiaryList31";
		} else if (currentType == 3) {
			postUrl = ConstentCommon.serverAddress() + "/c/diarywall/getNewestDiaryList";
		} else {
			return;
		}
		// A refresh sends baseId 0, and the server's reply sets a new baseId. Later load-more
		// requests resend it so their pages line up with that refresh.
		if (isDropDown) {
			baseId = 0;
		}
		RequestParams reqparams = SystemHelper.getCommonParams(this);
		reqparams.addBodyParameter("page", String.valueOf(page));
		reqparams.addBodyParameter("baseId", String.valueOf(baseId));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, postUrl, reqparams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						QueryDiaryWallEntity result = JsonUtil.json2Object(
								responseInfo.result,
								QueryDiaryWallEntity.class);
						// Only a result of "0" counts as success; any other value, like a
						// transport failure, dismisses the dialog, stops the indicators and shows
						// a toast.
						if ("0".equals(result.getResult())) {
							if (isDropDown) {
								currentPage = 0;
								baseId = Integer.parseInt(result.getBaseId());
								diarywallEntityList.clear();
								// A full first page of 10 or more suggests more data exists. For
								// example, 7 diaries disables pull-up, while 10 enables it.
								if (result.getDiaryList().size() >= 10) {
									listView.setPullLoadEnable(true);
								} else {
									listView.setPullLoadEnable(false);
								}
								diarywallEntityList.addAll(result
										.getDiaryList());
								listView.setAdapter(diarywallListViewAdapter);
								diarywallListViewAdapter.notifyDataSetChanged();
								// Only the refresh path dismisses the dialog; the load-more path
								// never shows one.
								proDialog.dismiss();
							} else {
								// The page counter advances only after the server confirms the
								// page, so a failed load-more retries the same page next time.
								currentPage++;
								diarywallEntityList.addAll(result
										.getDiaryList());
								diarywallListViewAdapter.notifyDataSetChanged();
							}
							onLoad();
							SystemHelper.setCommonParams(responseInfo);
						} else {
							proDialog.dismiss();
							onLoad();
							Toast.makeText(DiaryWallActivity.this,
									"访问的人太多了，服务器亚历山大，请一会再试！",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						proDialog.dismiss();
						onLoad();
						Toast.makeText(DiaryWallActivity.this, "服务器异常，日记墙加载失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void closeView() {
		finish();
	}

	/**
	 * Request 101 comes from the detail screen and 102 from the write screen. Results other than
	 * RESULT_OK leave the list untouched, and a new diary is not inserted until the next refresh.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				// Uses the index saved at the last tap; the removal is local and the server is not
				// queried again.
				diarywallEntityList.remove(diaryIndex);
				diarywallListViewAdapter.notifyDataSetChanged();
				Toast.makeText(DiaryWallActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(DiaryWallActivity.this, "日记发表成功！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		getData(0, true);
	}

	@Override
	public void onLoadMore() {
		getData(currentPage + 1, false);
	}

	/**
	 * Runs on every success and failure so that neither the refresh nor the load-more indicator
	 * stays spinning, and then stamps the refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		getRefreshTime();
	}

	/**
	 * Formats the current time with DATE_FORMAT, sets it as the list's refresh label and returns
	 * the same string.
	 */
	private String getRefreshTime() {
		String timeString = android.text.format.DateFormat.format(
				DATE_FORMAT, new Date()).toString();
		listView.setRefreshTime(timeString);
		return timeString;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and returns true to consume the event; other keys get
		// the default handling.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeView();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home action finishes with RESULT_OK for whichever activity started this one for a
		// result.
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
