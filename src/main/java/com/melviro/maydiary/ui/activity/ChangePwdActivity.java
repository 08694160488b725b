/*
 * Lets the user change the account password. validatePwd checks the three input fields against the
 * password stored on the device, and only when every check passes does changePwd post the old and
 * new encrypted passwords to the server. On a "0" result, the server response is stored as the new
 * common request parameters, the new encrypted password replaces the stored one, and the screen
 * finishes with RESULT_OK. Any other outcome shows a toast and keeps the screen open.
 */
package com.melviro.maydiary.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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

public class ChangePwdActivity extends BaseActivity{
	private EditText oldPwdText;
	private EditText newPwdText;
	private EditText confirmPwdText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chagne_pwd);
		
		TextView tv = (TextView) findViewById(R.id.header_title_text);	
		tv.setText(R.string.change_pwd_title);
		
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
		
		oldPwdText = (EditText) findViewById(R.id.change_pwd_old_text);
		newPwdText = (EditText) findViewById(R.id.change_pwd_new_text1);
		confirmPwdText = (EditText) findViewById(R.id.change_pwd_new_text2);
		
		Button changePwdButton = (Button) findViewById(R.id.change_pwd_button);
		
		changePwdButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				validatePwd();
			}
		});	
	}
	
	/**
	 * The checks run in a fixed order and stop at the first failure, each with its own toast: old
	 * password entered, old password matches, new password entered, new password at least 6
	 * characters, confirmation equal.
	 */
	private void validatePwd(){
		// The stored value is kept in encrypted form, so the typed old password goes through the
		// same SystemHelper.getEncrpytPwd before the equals check.
		String pwd = SystemHelper.getPassword(ChangePwdActivity.this);
		String inputPwd = SystemHelper.getEncrpytPwd(oldPwdText.getText().toString());
		if(oldPwdText.getText().length()>0){
			if(pwd.equals(inputPwd)){
				if(newPwdText.getText().toString().length()>0){
					// length()>5 means the minimum is 6 characters; the >0 check before it only
					// selects a different message for an empty field.
					if(newPwdText.getText().toString().length()>5){
						if(newPwdText.getText().toString().equals(confirmPwdText.getText().toString())){
							String inputNewPwd = SystemHelper.getEncrpytPwd(newPwdText.getText().toString());
							// The old value sent is the stored encrypted password; it equals the
							// encryption of the typed text because the check above passed.
							changePwd(pwd,inputNewPwd);
						}else{
							Toast.makeText(ChangePwdActivity.this, "新密码和确认密码不一致", Toast.LENGTH_SHORT).show();
						}	
					}else{
						Toast.makeText(ChangePwdActivity.this, "新密码不能小于6位", Toast.LENGTH_SHORT).show();
					}	
				}else{
					Toast.makeText(ChangePwdActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ChangePwdActivity.this, "旧密码输入不正确", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(ChangePwdActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void changePwd(String oldPwd,final String pwdNew){
		// The dialog is dismissed on every path of both callbacks.
		final ProgressDialog proDialog = ProgressDialog.show(this, "", "修改中...");
		// The common parameters from SystemHelper are sent together with the two password fields.
		RequestParams reqparams = SystemHelper.getCommonParams(this);
		reqparams.addBodyParameter("oldPassword", oldPwd);
		reqparams.addBodyParameter("newPassword", pwdNew);
	
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
		        ConstentCommon.serverAddress() + "/u/user/changePassword",
		        reqparams,
		        new RequestCallBack<String>() {

		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	QueryCommonResultEntity result = JsonUtil.json2Object(responseInfo.result, QueryCommonResultEntity.class);
					// "0" marks success; in any other case the server's result.getMessage() is
					// shown.
					if ("0".equals(result.getResult())){
						SystemHelper.setCommonParams(responseInfo);
						// The saved password is encrypted again from the field's current text, in
						// the same form validatePwd compares against on the next change.
						String pwd = SystemHelper.getEncrpytPwd(newPwdText.getText().toString());
						SystemHelper.setPassword(pwd,ChangePwdActivity.this);
						proDialog.dismiss();
						// RESULT_OK tells a caller that used startActivityForResult that the
						// change succeeded; back and home finish without setting a result.
						ChangePwdActivity.this.setResult(RESULT_OK);
					    closeView();
					}else{
						proDialog.dismiss();
						Toast.makeText(ChangePwdActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();	
					}     
		        }
		
		        @Override
		        public void onFailure(HttpException error, String msg) {
		        	proDialog.dismiss();
					Toast.makeText(ChangePwdActivity.this, "网络异常，密码修改失败，请稍后再试!", Toast.LENGTH_SHORT).show();	
		        }
		});
	}
	
	private void closeView(){
		this.finish();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag=true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			flag=super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	
	private void goback(){
		this.finish();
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
