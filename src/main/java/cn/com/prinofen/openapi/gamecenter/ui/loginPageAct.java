/*
 * Runs a browser-based login inside a WebView and hands the resulting authorization code to a
 * token exchange. onCreate starts GetCodeService and, when offline, reports a NOTCONNECT failure
 * through the shared Utils.mOnLoginListener and finishes; otherwise it builds the UI and calls
 * initWebView. initWebView loads an authorize URL built from the launching intent's app id and a
 * state value, and watches redirects. A redirect with the matching state and a code stores the
 * code in the static codeValue. Runnable r then exchanges that code for a token on a background
 * thread and finishes. The back key and the title back button broadcast a cancel action.
 */
package cn.com.prinofen.openapi.gamecenter.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.prinofen.openapi.gamecenter.impl.PrinofenApiImpl;
import cn.com.prinofen.openapi.gamecenter.impl.GetCodeService;
import cn.com.prinofen.openapi.gamecenter.net.HttpUtil;
import cn.com.prinofen.openapi.gamecenter.net.RequestResult;
import cn.com.prinofen.openapi.gamecenter.util.LogF;
import cn.com.prinofen.openapi.gamecenter.util.ResoureExchange;
import cn.com.prinofen.openapi.gamecenter.util.Utils;

public class loginPageAct extends Activity implements View.OnClickListener {
	
	private static String TAG = "loginPageAct";
	/**
	 * Set in initWebView and matched against redirect URLs; static, so a newer instance of this
	 * activity overwrites the value an older one compares with.
	 */
	private static String stateStr = "";
	private static String codeValue = "";
	private static String appId = "";
	
	
	private WebView loginWebView;
	private PrinofenChromeClient chromeClient;
	private ProgressBar mViewProgress;
	
	/**
	 * Puts msg.obj into a String extra "token", sets result code 200 and finishes the activity.
	 */
	Handler mHandler = new Handler(){
		@SuppressLint("NewApi")
		@Override	    
		public void handleMessage(Message msg) { 
			Intent data = new Intent();
			data.putExtra("token", (String) msg.obj);
			setResult(200, data);
			finish();   
		        
		}};
	
	/**
	 * Runs off the UI thread because Utils.getToken does a blocking HTTPS post. It reads the
	 * static codeValue and appId, so both must be set before the thread starts. The redirect URI
	 * passed here matches the one put into the authorize URL by initWebView.
	 */
	Runnable r = new Runnable() {
		
		@Override
		public void run() {
			Utils.getToken(loginPageAct.this, "",codeValue,appId,"http://www.baidu.com",PrinofenApiImpl.getAppKey());
			finish();
		}
	};
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intentTo = new Intent();
		intentTo.setClass(this, GetCodeService.class);
		startService(intentTo);
		// Checked before any view is built, so the offline path never touches the layout. The
		// listener is nulled after onFail so it hears only one result.
		if(!HttpUtil.isConnect(this))
		{
			RequestResult reqResult = new RequestResult();
			reqResult.setStatusCode(RequestResult.NOTCONNECT);
			reqResult.setResultInfo("please check network");

			LogF.d(TAG, reqResult.getStatusCode()+"=" +reqResult.getResultInfo());
			if(Utils.mOnLoginListener != null){
				
				LogF.d(TAG, "loginFail");
				Utils.mOnLoginListener.onFail(reqResult);
				Utils.mOnLoginListener = null;
			}
			finish();
			return ;
		}
		this.getWindow().setSoftInputMode(
	            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout and view ids are looked up by resource name through ResoureExchange instead
		// of R constants.
		setContentView(ResoureExchange.getInstance(getApplication()).getLayoutId("activity_loginpage"));
		loginWebView = (WebView) findViewById(ResoureExchange.getInstance(getApplication()).getIdId("webview_ams_browser"));
		mViewProgress = (ProgressBar) findViewById(ResoureExchange.getInstance(getApplication()).getIdId("webview_progressbar"));
		chromeClient = new PrinofenChromeClient();
		loginWebView.setWebChromeClient(chromeClient);	

		mViewProgress = (ProgressBar) findViewById(ResoureExchange.getInstance(getApplication()).getIdId("webview_progressbar"));
		ImageView backview = (ImageView)findViewById(ResoureExchange.getInstance(getApplication()).getIdId("title_back"));
		backview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelOauth();
				finish();
			}
		});
		initWebView();
	}
	
	
	
	private void initWebView() {

		// Assumes the launching intent carries extras with "appIdValue"; with no extras,
		// getExtras() returns null and this line throws.
		appId = this.getIntent().getExtras().getString("appIdValue");
		StringBuffer requestUrl = new StringBuffer();
		requestUrl.append("https://");
		requestUrl.append("oapi.feixin.10086.cn/oms-oauth2");
		requestUrl.append("/auth/oauth2/wap?client_id=");
		requestUrl.append(appId);
		requestUrl.append("&redirect_uri=");
		requestUrl.append("http://www.baidu.com");
		requestUrl.append("&state=");
		// The state is the WebView's hash code as a decimal string. shouldOverrideUrlLoading only
		// accepts a redirect carrying this same value.
		stateStr = String.valueOf(loginWebView.hashCode());
		requestUrl.append(stateStr);
		
		LogF.d("wap",requestUrl.toString());
		
		// CookieSyncManager.createInstance must run before getInstance. Removing session cookies
		// and clearing cache and history keeps a previous login session from being reused.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();

		loginWebView.clearCache(true);
		loginWebView.clearHistory();
		loginWebView.getSettings().setJavaScriptEnabled(true);
		WebViewClient wvc = new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = false;
				// The two cancel URLs notify onCancelOauth and return false, so the WebView goes
				// on loading them itself.
				if(url.equals("http://www.baidu.com/?flag=cancel_login"))
				{
					
					Utils.mOnLoginListener.onCancelOauth();
					
				}else if(url.equals("http://www.baidu.com/?flag=cancel")){
					Utils.mOnLoginListener.onCancelOauth();
					

					
				}else if(url.contains("http://www.baidu.com/?state="+stateStr+"&code="))
				{
				
					// 从回调地址中取出授权码
					codeValue = url.substring(url.indexOf("http://www.baidu.com/?state="+stateStr+"&code=") + ("http://www.baidu.com/?state="+stateStr+"&code=").length(),
							url.length());
					
					// The code is everything after the state-and-code prefix. For example, prefix
					// + "abc" yields "abc", and any trailing parameters stay in it. Returning true
					// keeps the WebView from loading the redirect target.
					new Thread(r).start();
					flag = true;
				}else {
					// 其他的 url，则使用 loadUrl() 方法，加载该 url
					loginWebView.loadUrl(url);
					LogF.d("url1", url.toString());
		             // 返回 true
					flag = true;
				}
		            return flag;
				}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Any certificate error cancels the load without asking the user.
				handler.cancel();//证书错误时停止加载
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 开始加载时显示进度条(ProgressBar)
				mViewProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// 加载结束时，隐藏进度条
				mViewProgress.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		};
		loginWebView.setWebViewClient(wvc);
		loginWebView.loadUrl(requestUrl.toString());
		LogF.d("url2", requestUrl.toString());
		
	}

    @Override
	protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onDestroy() {
    	// The WebView is null when onCreate took the offline path and finished early.
    	if (loginWebView != null)
    	{
            loginWebView.destroy();
    	}
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().sync();
    }
    
    /**
     * Shows a toast and broadcasts the cancel action for any registered receiver. It is called
     * from both the title back button and the hardware back key.
     */
    private void cancelOauth(){
    	Toast.makeText(this, "取消关联", Toast.LENGTH_LONG).show();
    	Intent intent= new Intent();    
        intent.setAction("cn.com.prinofen.action.CANCEL_OAUTH");
	    sendBroadcast(intent);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the back key sends the cancel broadcast; the super call still does the default back
    	// handling, which finishes the activity.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		cancelOauth();
		}
		return super.onKeyDown(keyCode, event);
	}
    
   

	@Override
	public void onClick(View view)
	{
		// Dispatches by comparing the clicked view's id with the ids resolved by name for refresh,
		// forward and back.
		if (view.getId() == ResoureExchange.getInstance(getApplication()).getIdId("imgview_ams_browser_refresh"))
		{
			loginWebView.reload();
		}
		else if (view.getId() == ResoureExchange.getInstance(getApplication()).getIdId("imgview_ams_browser_forward"))
		{
			loginWebView.goForward();
		}
		else if (view.getId() == ResoureExchange.getInstance(getApplication()).getIdId("imgview_ams_browser_back"))
		{
			loginWebView.goBack();
		}
	}

	/**
	 * Feeds page progress (0–100) into the same bar that the WebViewClient shows on page start and
	 * hides on page finish.
	 */
	public class PrinofenChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mViewProgress.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
			
		}
	}
}
