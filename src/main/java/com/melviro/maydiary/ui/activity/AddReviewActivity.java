/*
 * Posts a comment on a diary-wall entry and returns it to the caller. The launching intent
 * supplies "dwDiaryId", "toUserId" and an optional "floor"; when floor is given, the text box
 * starts with a reply prefix naming that floor. Submitting non-empty text sends a POST to the
 * server's addComment31 path using the common request parameters plus three body fields. A result
 * of "0" refreshes the common parameters from the response and returns the new comment's id, floor
 * and text. Any other outcome shows a toast and keeps the screen open.
 */
package com.melviro.maydiary.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melviro.maydiary.R;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.constent.ConstentCommon;
import com.melviro.maydiary.utils.JsonUtil;
import com.melviro.maydiary.view.entity.AddReviewResultEntity;
import com.umeng.analytics.MobclickAgent;

/**
 * 发表日记墙评论
 */
public class AddReviewActivity extends BaseActivity {
	private EditText reviewEdit;
	private String dwDiaryId;
	private String toUserId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dw_add_review);
		
		Intent rcvIntent = getIntent();
		dwDiaryId= rcvIntent.getStringExtra("dwDiaryId");
		toUserId = rcvIntent.getStringExtra("toUserId");
		String floor = rcvIntent.getStringExtra("floor");
		
		Button gobackButton = (Button)this.findViewById(R.id.add_review_goback_button);
		gobackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeView();
			}
		});
		
		Button submitButton = (Button)this.findViewById(R.id.add_review_submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitReview();
			}
		});
		
		reviewEdit = (EditText)this.findViewById(R.id.add_review_edittext);
		
		// A missing or empty floor leaves the box blank, so the comment is a plain reply to the
		// entry.
		if(floor != null && floor.length() > 0) {
			reviewEdit.setText("回复" + floor + "楼：");
		}
		reviewEdit.requestFocus();
	}
	
	private void submitReview() {
		// The prefilled reply prefix already counts as content, so a reply with no typed text
		// still passes this check.
		if(reviewEdit.getText().length() > 0) {
			commitReview();
		} else {
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void commitReview() {
		// Captured by the callback and dismissed on every path: success, server error and network
		// failure.
		final ProgressDialog proDialog = ProgressDialog.show(this, "", "发表中，请稍后...");
		
		String postUrl = ConstentCommon.serverAddress() + "/u/diarywall/addComment31";
		
		// Starts from the shared common parameters, then adds the entry id, comment text and
		// recipient as body fields.
		RequestParams reqparams = SystemHelper.getCommonParams(this);
		reqparams.addBodyParameter("dwDiaryId", dwDiaryId);
		reqparams.addBodyParameter("context", reviewEdit.getText().toString());
		reqparams.addBodyParameter("toUserId", toUserId);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, postUrl, reqparams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AddReviewResultEntity resultData = JsonUtil.json2Object(responseInfo.result, AddReviewResultEntity.class);
				// Only a "0" result is treated as success; a parsed entity with any other result
				// goes to the server-error toast.
				if("0".equals(resultData.getResult())) {
					// The common parameters are refreshed from the response only after a
					// successful post.
					SystemHelper.setCommonParams(responseInfo);
					
					proDialog.dismiss();
					Intent intent = new Intent();
					intent.putExtra("reviewId", resultData.getEventId());
					// The caller gets a fixed relative time string rather than a server time, and
					// the text is read from the edit box again at response time.
					intent.putExtra("createTime", "1分钟前");
					intent.putExtra("floor", resultData.getFloor());
					intent.putExtra("context", reviewEdit.getText().toString());
					setResult(Activity.RESULT_OK, intent);
					closeView();
				} else {
					proDialog.dismiss();
					Toast.makeText(AddReviewActivity.this, "服务器异常，发表评论失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				proDialog.dismiss();
				Toast.makeText(AddReviewActivity.this, "网络异常，发表评论失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void closeView() {
		AddReviewActivity.this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setting a result, so the caller receives RESULT_CANCELED and no
		// new comment.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.closeView();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Unlike the back key, home reports RESULT_OK, but with no intent data.
				setResult(Activity.RESULT_OK);
				finish(); //退出窗口
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		// Returning true makes the inflated save_menu items appear.
		inflater.inflate(R.menu.save_menu, menu);
		return true;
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
