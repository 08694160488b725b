/*
 * Asks for an email address and asks the server to reset that account's password. validatePwd
 * first checks that the field is not empty and that isEmail accepts it, and only then does
 * resetPwd post the email and system type to "/forgetPassword". On result "0" the activity sets
 * RESULT_OK and finishes, which the caller can react to; any other result shows the server's
 * message, and a network failure shows a fixed toast. A progress dialog covers the request and is
 * dismissed on every callback path.
 */
package com.melviro.maydiary.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.melviro.maydiary.view.entity.QueryCommonResultEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPwdActivity extends BaseActivity {

	/**
	 * Read by validatePwd and again by resetPwd, so both see the text as it is at click time.
	 */
	private EditText emailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_pwd);

		TextView headerTitle = (TextView) findViewById(R.id.header_title_text);
		headerTitle.setText(R.string.forget_pwd_title);
		int imageId = SystemHelper.getHeaderImage();
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(imageId);

		int backId = SystemHelper.getbackImage();
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(backId);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goback();
			}
		});
		// The header's confirm button is hidden because the reset is started by reset_pwd_button
		// instead.
		Button confirmButton = (Button) findViewById(R.id.header_confirm_button);
		confirmButton.setVisibility(View.GONE);
		emailText = (EditText) findViewById(R.id.forget_pwd_email_text);
		Button changePwdButton = (Button) findViewById(R.id.reset_pwd_button);
		changePwdButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				validatePwd();
			}
		});
	}

	private void validatePwd() {
		// An empty field and a malformed address get different toasts; only a non-empty, matching
		// address reaches resetPwd.
		if (emailText.getText().length() > 0) {
			if (isEmail(emailText.getText().toString())) {
				resetPwd();
			} else {
				Toast.makeText(this, "请输入正确的邮箱地址", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "请输入电子邮箱地址", Toast.LENGTH_LONG).show();
		}
	}

	public boolean isEmail(String email){
		String strPattern="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	private void resetPwd() {
		// Shown before the request is sent; onSuccess and onFailure both dismiss it before doing
		// anything else.
		final ProgressDialog proDialog = ProgressDialog.show(this, "",
				"密码重置中...");
		RequestParams reqparams = new RequestParams();
		// Sent untrimmed, but leading or trailing spaces never reach here because isEmail's
		// anchored pattern rejects them.
		reqparams.addBodyParameter("email", emailText.getText().toString());
		reqparams.addBodyParameter("sysType", "Android");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ConstentCommon.serverAddress() + "/forgetPassword", reqparams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						QueryCommonResultEntity result = JsonUtil.json2Object(
								responseInfo.result,
								QueryCommonResultEntity.class);
						// "0" is treated as success; comparing from the literal avoids a
						// NullPointerException if the result field is missing.
						if ("0".equals(result.getResult())) {
							proDialog.dismiss();
							// No data Intent is attached; the caller only sees the result code.
							setResult(Activity.RESULT_OK);
							closeView();
						} else {
							proDialog.dismiss();
							Toast.makeText(ForgetPwdActivity.this,
									result.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network or HTTP failures land here; the activity stays open so the user
						// can retry.
						proDialog.dismiss();
						Toast.makeText(ForgetPwdActivity.this,
								"\u7f51\u7edc\u5f02\u5e38\uff0c\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5!",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void closeView() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void goback() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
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
