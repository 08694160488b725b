/*
 * Removes the app's passcode lock once the user proves the account password to the server. The
 * email comes from the stored "passcodeAnswer" preference and is only displayed; loginAccount
 * checks that the password has at least six characters, then login posts email, encrypted
 * password, device id, app version and system type to "/login". On result "0" it updates
 * SystemHelper's session data, clears the lock flags and passcode in memory and in preferences,
 * and finishes with result code 10002; other results show the server's message. The forget button
 * opens ForgetPwdActivity under request code 101, and its RESULT_OK is answered with a toast.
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
import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.constent.ConstentCommon;
import com.melviro.maydiary.utils.JsonUtil;
import com.melviro.maydiary.view.entity.QueryLoginEntity;
import com.umeng.analytics.MobclickAgent;

public class ForgetPasscodeActivity extends BaseActivity {

	/**
	 * Read once in onCreate from the "passcodeAnswer" preference; this value, not the text in the
	 * email field, is what login sends.
	 */
	private String emailName;

	private EditText pwdText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_passcode);
		TextView headerTitle = (TextView) findViewById(R.id.header_title_text);
		headerTitle.setText(R.string.close_passcode_title);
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
		// This screen has no confirm action, so the shared header's confirm button is hidden.
		Button confirmButton = (Button) findViewById(R.id.header_confirm_button);
		confirmButton.setVisibility(View.GONE);
		Button login = (Button) findViewById(R.id.forget_passcode_login);
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loginAccount();
			}
		});
		Button forget = (Button) findViewById(R.id.forget_passcode_forget_button);
		forget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ForgetPasscodeActivity.this,
						ForgetPwdActivity.class);
				// Request code 101 is the one onActivityResult checks for.
				startActivityForResult(intent, 101);
			}
		});
		emailName = PreferencesUtils.getString(this, "passcodeAnswer", "");
		EditText email = (EditText) findViewById(R.id.forget_passcode_email);
		email.setText(emailName);
		// Kept as a field because loginAccount and login read it after onCreate returns.
		pwdText = (EditText) findViewById(R.id.forget_passcode_password);
	}

	private void loginAccount() {
		// length() counts characters, so "12345" (5) shows the toast and "123456" (6) goes on to
		// login.
		if (pwdText.length() >= 6) {
			login();
		} else {
			Toast.makeText(ForgetPasscodeActivity.this,
					"\u5bc6\u7801\u683c\u5f0f\u4e0d\u80fd\u5c0f\u4e8e6\u4f4d", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void login() {
		// Shown before the request starts; both onSuccess branches and onFailure dismiss it.
		final ProgressDialog proDialog = ProgressDialog.show(this, "", "验证中...");
		// The password is passed through SystemHelper.getEncrpytPwd, and only that result is put
		// into the request.
		final String pwd = SystemHelper.getEncrpytPwd(pwdText.getText()
				.toString());
		RequestParams reqparams = new RequestParams();
		reqparams.addBodyParameter("email", emailName);
		reqparams.addBodyParameter("password", pwd);
		reqparams.addBodyParameter("udid", SystemHelper.getDeviceId(this));
		reqparams.addBodyParameter("appVersion", "1.0");
		reqparams.addBodyParameter("sysType", "Android");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ConstentCommon.serverAddress() + "/login", reqparams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						QueryLoginEntity result = JsonUtil.json2Object(
								responseInfo.result, QueryLoginEntity.class);
						// Comparing from the literal avoids a NullPointerException when the
						// response has no result field.
						if ("0".equals(result.getResult())) {
							// Session data from the response is stored before the lock state is
							// cleared and the screen closes.
							SystemHelper.setCommonParams(responseInfo);
							// Both the static flags in SystemHelper and the stored "passcode" and
							// "passcodeAnswer" preferences are cleared, so memory and storage
							// agree.
							SystemHelper.lock = false;
							SystemHelper.currLock = false;
							SystemHelper.passcode = "";
							PreferencesUtils.putString(
									ForgetPasscodeActivity.this,
									"passcode", "");
							PreferencesUtils.putString(
									ForgetPasscodeActivity.this,
									"passcodeAnswer", "");
							proDialog.dismiss();
							// The caller receives 10002 rather than RESULT_OK, so it must check
							// for this exact code.
							setResult(10002);
							closeView();
						} else {
							proDialog.dismiss();
							Toast.makeText(ForgetPasscodeActivity.this,
									result.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						proDialog.dismiss();
						Toast.makeText(ForgetPasscodeActivity.this,
								"\u7f51\u7edc\u5f02\u5e38\uff0c\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5!",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the ForgetPwdActivity request triggers the toast; cancelling or
		// pressing back there returns no OK result and shows nothing.
		if (requestCode == 101
				&& resultCode == Activity.RESULT_OK) {
			Toast.makeText(this,
					"\u5bc6\u7801\u91cd\u7f6e\u6210\u529f\uff01\u65b0\u5bc6\u7801\u5df2\u7ecf\u53d1\u9001\u5230\u60a8\u7684\u6ce8\u518c\u90ae\u7bb1\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536\uff01",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Called only after a successful login, once the result code has been set.
	 */
	private void closeView() {
		finish();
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
