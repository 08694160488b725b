/*
 * Shows the user's own diary-wall entries from the server, either the ones they posted or the ones
 * they commented on, in a pull-to-refresh list. getData posts a page number and a baseId to one of
 * two endpoints, chosen by currentType. A refresh (isDropDown) replaces the list and stores the
 * baseId the server returns, while a load-more appends rows and advances currentPage. Tapping an
 * entry opens its detail screen, and a RESULT_OK from that screen removes the entry locally.
 */
package com.melviro.maydiary.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

/**
 * 我的日记墙：我发表的、我评论的
 */
public class MyDiaryWallActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView listView;
	private DiaryWallListViewAdapter diarywallListViewAdapter;
	private List<DiaryWallEntity> diarywallEntityList = new ArrayList<DiaryWallEntity>();
	private ProgressDialog proDialog;

	private Button postButton;
	private Button reviewButton;

	/**
	 * Index of the last page appended; onLoadMore asks for currentPage + 1, and a successful
	 * refresh sets it back to 0.
	 */
	private int currentPage = 0;
	/** 当前加载的方式：1为我发表的；2为我评论的 */
	private int currentType = 1;
	// 分页查询时用的基本标志
	private int baseId = 0;

	private static final String DATE_FORMAT = "MM-dd kk:mm:ss";
	/**
	 * Position in diarywallEntityList of the entry last opened; onActivityResult removes the entry
	 * at this position.
	 */
	private int diaryIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_diarywall);

		// Both callbacks in getData dismiss this dialog, whether the request succeeds or fails.
		proDialog = ProgressDialog.show(this, "", "我的日记加载中...");

		// 我发表的
		postButton = (Button) findViewById(R.id.my_post_diary_button);
		postButton.setTextColor(Color.parseColor("#FF6A6A"));
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(1, postButton, reviewButton);
			}
		});

		// 我评论的
		reviewButton = (Button) findViewById(R.id.my_review_diary_button);
		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(2, reviewButton, postButton);
			}
		});

		// 返回按钮
		ImageButton gobackButton = (ImageButton) findViewById(R.id.my_dw_go_back_button);
		gobackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		listView = (XListView) findViewById(R.id.my_dw_list);
		// Load-more stays off until the first refresh returns; it is switched on only if that page
		// holds at least 10 entries.
		listView.setPullLoadEnable(false);
		// The first refresh is requested before the adapter is attached; its callback fills
		// diarywallEntityList, which is the same list the adapter below is given.
		getData(0, true);
		diarywallListViewAdapter = new DiaryWallListViewAdapter(this,
				android.R.layout.simple_expandable_list_item_1, diarywallEntityList);
		listView.setAdapter(diarywallListViewAdapter);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				diaryIndex = index - 1;
				// 减1的原因是List列表上面本身有一个title
				Intent intent = new Intent(MyDiaryWallActivity.this,
						DiaryWallDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("diarywall", diarywallEntityList.get(index - 1));
				intent.putExtras(bundle);
				// Request code 101 routes the detail screen's result to onActivityResult.
				startActivityForResult(intent, 101);
			}
		});
	}

	/**
	 * Switches between posted (1) and commented (2) lists. It highlights the chosen tab, turns the
	 * other tab's text black and reloads from page 0, so the previous type's rows are cleared.
	 */
	private void showList(int type, Button selected, Button other) {
		proDialog = ProgressDialog.show(this, "", "我的日记加载中...");
		selected.setTextColor(Color.parseColor("#FF6A6A"));
		other.setTextColor(Color.BLACK);
		currentType = type;
		getData(0, true);
	}

	/**
	 * isDropDown true replaces the list; false appends the returned page to it.
	 */
	public void getData(final int page, final boolean isDropDown) {
		String postUrl = ConstentCommon.serverAddress() + "/u/diarywall/getMyDiaryList31";
		if (currentType == 2) {
			postUrl = ConstentCommon.serverAddress() + "/u/diarywall/getMyReviewDiaryList31";
		}
		if (isDropDown) {
			// A refresh sends baseId 0; the server's reply then supplies the baseId that later
			// load-more calls send.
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
						proDialog.dismiss();
						// A result of "0" means success; any other value shows the busy-server
						// toast and leaves the list unchanged.
						if ("0".equals(result.getResult())) {
							if (isDropDown) {
								currentPage = 0;
								baseId = Integer.parseInt(result.getBaseId());
								diarywallEntityList.clear();
								// A first page with fewer than 10 entries is taken as the whole
								// list, so pulling for more is disabled.
								listView.setPullLoadEnable(result.getDiaryList().size() >= 10);
							} else {
								currentPage++;
							}
							diarywallEntityList.addAll(result.getDiaryList());
							diarywallListViewAdapter.notifyDataSetChanged();
							SystemHelper.setCommonParams(responseInfo);
						} else {
							Toast.makeText(MyDiaryWallActivity.this,
									"访问的人太多了，服务器亚历山大，请一会再试！",
									Toast.LENGTH_SHORT).show();
						}
						// Runs in both the success and the error branch, so the list's pull
						// indicators always stop.
						onLoad();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						proDialog.dismiss();
						onLoad();
						Toast.makeText(MyDiaryWallActivity.this, "服务器异常，日记墙加载失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101 && resultCode == RESULT_OK) {
			// A RESULT_OK for request 101 is treated as a deletion, as the toast says, and the row
			// opened at diaryIndex is dropped.
			diarywallEntityList.remove(diaryIndex);
			diarywallListViewAdapter.notifyDataSetChanged();
			Toast.makeText(MyDiaryWallActivity.this, "删除成功",
					Toast.LENGTH_SHORT).show();
		}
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
	 * Stops both pull animations and stamps the current time, formatted with DATE_FORMAT, as the
	 * refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(android.text.format.DateFormat.format(
				DATE_FORMAT, new Date()).toString());
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
