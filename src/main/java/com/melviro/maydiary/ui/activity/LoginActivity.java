/*
 * Screen that signs a user in or creates an account with an email and password. The login and
 * register buttons run the same local checks before anything is sent. Login posts straight to the
 * server, while register first asks for confirmation in a dialog. On a "0" result both callbacks
 * store the email, encrypted password, user id and common request parameters through SystemHelper,
 * report the push token, set a result code (10002 for login, 10001 for register) and finish. The
 * forgotten-password screen is started with request code 101, and an OK result from it only shows
 * a toast.
 */
package com.melviro.maydiary.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.utils.JsonUtil;
import com.melviro.maydiary.view.entity.QueryCommonResultEntity;
import com.melviro.maydiary.view.entity.QueryLoginEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {
	
	/**
	 * Read by the validation methods, by both requests and again inside their success callbacks;
	 * bound at the end of onCreate.
	 */
	private EditText emailText;
	private EditText pwdText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.login_register);
		
		TextView titleText	=	(TextView)findViewById(R.id.header_title_text);
		titleText.setText(R.string.login_register_title);
		
		int imageId = SystemHelper.getHeaderImage();
		ImageView headerImage		=	(ImageView)findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(imageId);
		
		imageId = SystemHelper.getbackImage();
		Button backButton	=	(Button)findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(imageId);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});
		
		Button confirmButton	=	(Button)findViewById(R.id.header_confirm_button);
		// Hidden because this screen commits through its own login and register buttons.
		confirmButton.setVisibility(View.GONE);
		
		Button loginButton	=	(Button)findViewById(R.id.login_button);
		loginButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loginAccount();
			}
		});
		
		Button registerbutton	=	(Button)findViewById(R.id.register_button);
		registerbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				registerAccount();
			}
		});
		
		Button forgetButton	=	(Button)findViewById(R.id.forgot_pwd_button);
		forgetButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this, ForgetPwdActivity.class);
				// Request code 101 is the one matched in onActivityResult.
				startActivityForResult(i, 101);
			}
		});
		
		emailText = (EditText)findViewById(R.id.email_edit_text);
		pwdText = (EditText)findViewById(R.id.password_edit_text);
		
	}
	
	private void loginAccount(){
		if(emailText.length()>0 && pwdText.length()>0){
			if(isEmail(emailText.getText().toString())){
				if(pwdText.length()>=6){
					login();
				}else{
					Toast.makeText(this, "密码格式不能小于6位", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "您输入的邮箱格式不正确", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "请输入青葱账号和密码", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void registerAccount(){
		// Same gate as loginAccount, but passing it opens a confirmation dialog instead of sending
		// a request.
		if(emailText.length()>0 && pwdText.length()>0){
			if(isEmail(emailText.getText().toString())){
				if(pwdText.length()>=6){
					registerConfirm();
				}else{
					Toast.makeText(this, "密码格式不能小于6位", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "您输入的邮箱格式不正确", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "请输入青葱账号和密码", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 邮箱是否合法
	 * @param strEmail String
	 * @return boolean
	 */
	public boolean isEmail(String strEmail){
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$" ;
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
	
	/**
	 * 登录
	 */
	private void login(){
		
		// Shown before the request and dismissed in every callback branch, so the screen stays
		// blocked until the server answers or the request fails.
		final ProgressDialog proDialog	=	ProgressDialog.show(this, "", "登录中...");
		
		String pwd = SystemHelper.getEncrpytPwd(pwdText.getText().toString());
		
		RequestParams reqparams = new RequestParams();
		reqparams.addBodyParameter("email", emailText.getText().toString());
		reqparams.addBodyParameter("password", pwd);
		reqparams.addBodyParameter("udid", SystemHelper.getDeviceId(this));
		reqparams.addBodyParameter("appVersion", "1.0");
		reqparams.addBodyParameter("sysType", "Android");
		HttpUtils http = new HttpUtils();
		
		// The request is asynchronous; the callback reads the email and password fields again when
		// it runs, rather than reusing the values sent.
		http.send(HttpRequest.HttpMethod.POST, ConstentCommon.serverAddress() + "/login", reqparams, new RequestCallBack<String>(){
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				QueryLoginEntity result	=	JsonUtil.json2Object(responseInfo.result, QueryLoginEntity.class);
				
				// "0" means success; any other value shows the server's own message and keeps the
				// screen open.
				if("0".equals(result.getResult())){
					
					// Called before uploadToekn, which builds its request from
					// SystemHelper.getCommonParams.
					SystemHelper.setCommonParams(responseInfo);
					
					//加密密码
					String pwd = SystemHelper.getEncrpytPwd(pwdText.getText().toString());
					
					SystemHelper.setEmail(LoginActivity.this, emailText.getText().toString());
					SystemHelper.setPassword(pwd, LoginActivity.this);
					SystemHelper.setUserId(LoginActivity.this, result.getUserId());
					//云盘登陆参数
					PreferencesUtils.putString(LoginActivity.this, "baiduPcs", result.getBaiduPcs());
					PreferencesUtils.putString(LoginActivity.this, "baiduToken", result.getPcsLoginToken());
					
					//是否Plus版
					if(result.getVipInfo().equals("0")){
						SystemHelper.setVipInfo(LoginActivity.this, "N");
					}else{
						SystemHelper.setVipInfo(LoginActivity.this, "Y");
					}
					
					//上传cid
					uploadToekn();
					
					proDialog.dismiss();
					// 10002 tells the caller that a login succeeded; register returns 10001
					// instead.
					setResult(10002);
					closeView();
				}else{
					proDialog.dismiss();
					Toast.makeText(LoginActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			public void onFailure(HttpException error, String msg) {
				proDialog.dismiss();
				Toast.makeText(LoginActivity.this, "网络异常，登录失败，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			
		});

	}

	//登陆成功后上传token
	private void uploadToekn(){
		// Falls back to an empty string when no push token has been saved, so the request still
		// goes out with an empty pushToken.
		String cid = PreferencesUtils.getString(this, "maydiaryPushToken", "");
		RequestParams params = SystemHelper.getCommonParams(this);
		params.addBodyParameter("idfa", "");
		params.addBodyParameter("pushToken", cid);
		
		// canPush follows flag 3, the same flag MainActivity uses to hide the diary wall button.
		if(!SystemHelper.getDWFlag(this, 3)){
			params.addBodyParameter("canPush", "N");
		}else{
			params.addBodyParameter("canPush", "Y");
		}
		
		HttpUtils http = new HttpUtils();
		// No callback is passed, so the outcome is ignored and the login or register flow finishes
		// regardless.
		http.send(HttpRequest.HttpMethod.POST, ConstentCommon.serverAddress() + "//c/diarywall/updateDeviceLoginInfo31", params, null);
	}
	
	/**
	 * 注册并登录
	 */
	private void registerConfirm(){
		// The message includes the typed email so the user can check the address before the
		// account is created.
		String mess = "您确定使用"+emailText.getText().toString()+"注册青葱账号吗？（青葱账号会用于找回密码，请确认邮箱地址正确）";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("注册提醒");
		builder.setMessage(mess);
		
		
		builder.setPositiveButton("确定注册", 
		  new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) { 
		    register();
		   }
		  });
		// A null listener just closes the dialog; nothing is sent.
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	private void register(){
		final ProgressDialog proDialog	=	ProgressDialog.show(this, "", "注册中...");
		
		String pwd = SystemHelper.getEncrpytPwd(pwdText.getText().toString());
		
		RequestParams reqparams = new RequestParams();
		reqparams.addBodyParameter("email", emailText.getText().toString());
		reqparams.addBodyParameter("password", pwd);
		reqparams.addBodyParameter("udid", SystemHelper.getDeviceId(this));
		// Unlike login, registration also sends the locally held VIP state.
		reqparams.addBodyParameter("vipInfo", SystemHelper.getVipInfoForServer(this));
		reqparams.addBodyParameter("appVersion", "1.0");
		reqparams.addBodyParameter("sysType", "Android");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ConstentCommon.serverAddress() + "/addUser", reqparams, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {

				QueryCommonResultEntity result	=	JsonUtil.json2Object(responseInfo.result, QueryCommonResultEntity.class);
				
				if("0".equals(result.getResult())){
					
					String pwd = SystemHelper.getEncrpytPwd(pwdText.getText().toString());
					
					SystemHelper.setEmail(LoginActivity.this, emailText.getText().toString());
					SystemHelper.setPassword(pwd, LoginActivity.this);
					// The register response supplies the new id as eventId, which is stored as the
					// user id and also written into local data below.
					SystemHelper.setUserId(LoginActivity.this, result.getEventId());
					SystemHelper.setCommonParams(responseInfo);
					
					// Opened and closed inside the callback; the two updates give existing local
					// diaries and scenes the new user id.
					DBManager dbManager	= new DBManager(LoginActivity.this);
					//更新本地数据库userId
					dbManager.updateDiaryUserId(result.getEventId());
					dbManager.updateSceneByUserId(result.getEventId());
					dbManager.closeDB();
					
					//上传token
					uploadToekn();
					
					proDialog.dismiss();
					setResult(10001);
					closeView();
					
				}else{
					proDialog.dismiss();
					Toast.makeText(LoginActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
				
			public void onFailure(HttpException error, String msg) {
				proDialog.dismiss();
				Toast.makeText(LoginActivity.this, "网络异常，注册失败，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void closeView(){
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			// Any other result from the forgotten-password screen is ignored.
			if(resultCode == RESULT_OK){
				Toast.makeText(this, "密码重置成功！新密码已经发送到您的注册邮箱，请注意查收！", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	private void goback(){
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The action-bar home item closes the screen the same way as the back button.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent is notified on resume and pause in matching pairs.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
