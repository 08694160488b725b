/*
 * Exercises the game-centre API end to end against a local OpenPlatformServer, started per test
 * and reached through the "prinofen.oauth.base" system property. setUp clears the factory's cached
 * sIPrinofenApi and the static Utils adapter and login listener, so no test sees another's state.
 * It then registers one app and two users who are friends. Sign-in runs as in use: loginSDK starts
 * loginPageAct, the test fetches the server's /wap redirect for the page's loaded URL and hands it
 * to the page's WebViewClient. Listener callbacks arrive asynchronously, so each is captured by a
 * Calls proxy and awaited with a timeout.
 */
package cn.com.prinofen.openapi.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.com.prinofen.openapi.gamecenter.entity.BillResult;
import cn.com.prinofen.openapi.gamecenter.entity.Friend;
import cn.com.prinofen.openapi.gamecenter.entity.FriendPortrait;
import cn.com.prinofen.openapi.gamecenter.entity.MultiImgShareInfo;
import cn.com.prinofen.openapi.gamecenter.entity.PersonInfo;
import cn.com.prinofen.openapi.gamecenter.entity.PersonPortrait;
import cn.com.prinofen.openapi.gamecenter.entity.TokenTime;
import cn.com.prinofen.openapi.gamecenter.impl.GetTokenService;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetFriendsListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetFriendsPortraitListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetPortraitListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetUserInfoListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnLoginListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnLogoutListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnUploadBillListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.RefreshTokenListener;
import cn.com.prinofen.openapi.gamecenter.net.RequestResult;
import cn.com.prinofen.openapi.gamecenter.ui.loginPageAct;
import cn.com.prinofen.openapi.gamecenter.util.Utils;
import cn.com.prinofen.openapi.gamecenter.xml.PullFriendParser;
import cn.com.prinofen.openapi.gamecenter.xml.PullFriendPortraiParser;
import cn.com.prinofen.openapi.gamecenter.xml.PullPersonInfoParser;
import cn.com.prinofen.stub.OpenPlatformServer;

import com.melviro.maydiary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The game-centre SDK as a game uses it: through PrinofenApiFactory, against the open-platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrinofenApiTest {

	static final String APP = "demoapp", KEY = "demokey";
	OpenPlatformServer server;
	Activity activity;

	/** Any listener interface; keeps the first callback (they arrive on worker threads). */
	static class Calls implements InvocationHandler {
		/**
		 * Released by the first callback of any kind, so await fails after 20 seconds only when
		 * none arrives.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Only the first callback's name and first argument are kept; later calls count the latch
		 * down again but overwrite nothing.
		 */
		String method;
		Object arg;

		<T> T as(Class<T> type) {
			// One handler can back any listener interface, because the proxy routes each interface
			// method to invoke.
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this));
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			// equals, hashCode and toString go to the handler itself instead of being recorded as
			// callbacks.
			if (m.getDeclaringClass() == Object.class) {
				return m.invoke(this, args);
			}
			if (method == null) {
				method = m.getName();
				arg = args == null ? null : args[0];
			}
			done.countDown();
			return null;
		}

		Object await(String expected) throws Exception {
			assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
			// On a wrong callback the message shows its argument, such as the RequestResult of an
			// unexpected onFail.
			assertEquals("argument " + arg, expected, method);
			return arg;
		}

		Object first() throws Exception {
			return ((List<?>) await("onSuccess")).get(0);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Clears the factory's static sIPrinofenApi by reflection so each test builds its API
		// against the new server.
		Field api = PrinofenApiFactory.class.getDeclaredField("sIPrinofenApi");
		api.setAccessible(true);
		api.set(null, null);
		Utils.dbAdapter = null;
		Utils.mOnLoginListener = null;
		server = new OpenPlatformServer();
		server.addApp(APP, KEY);
		server.addUser(1, "Ann", "Ann L", "100001", "13800000001", 0, 1, new byte[] { 1, 2, 3 });
		server.addUser(2, "Bob", "Bob L", "100002", "13800000002", 0, 0, new byte[] { 4, 5 });
		server.addFriend(1, 2, "state_all_unknown");
		System.setProperty("prinofen.oauth.base", server.start(0));
		// A Robolectric Activity serves as context and as the launcher whose started intents the
		// tests inspect.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("prinofen.oauth.base");
	}

	/**
	 * Called repeatedly; tests expect the token stored through one returned API to be readable
	 * through the next.
	 */
	IPrinofenApi api() {
		return PrinofenApiFactory.createPrinofenApi(activity, APP, KEY);
	}

	loginPageAct openLoginPage(Calls login) {
		// loginSDK must start loginPageAct; startedPage checks that and builds the page from the
		// same intent.
		api().loginSDK(activity, KEY, login.as(OnLoginListener.class));
		return startedPage();
	}

	loginPageAct startedPage() {
		// Consumes the next queued started intent, so nothing else may take it first.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(loginPageAct.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(loginPageAct.class, intent).setup().get();
	}

	/** The URL the page's WebView would be sent to: the stand-in's /wap 302 for the page's request. */
	String wapRedirect(loginPageAct page) throws Exception {
		String url = shadowOf((WebView) page.findViewById(R.id.webview_ams_browser)).getLastLoadedUrl();
		// Keeps only the part from /auth/oauth2/wap on, so the page's request is replayed against
		// this test's server whatever host it names.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + url.substring(url.indexOf("/auth/oauth2/wap")))
				.openConnection();
		// Redirects stay unfollowed so the 302's Location, the callback the WebView would receive,
		// can be read.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	static void redirect(loginPageAct page, String url) {
		WebView web = (WebView) page.findViewById(R.id.webview_ams_browser);
		// Calling the WebViewClient directly acts as a browser navigation without any real page
		// load.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	String login() throws Exception {
		Calls login = new Calls();
		loginPageAct page = openLoginPage(login);
		redirect(page, wapRedirect(page));
		login.await("onSuccess");
		// The page may still be open when onSuccess arrives, so this polls until it is finishing.
		poll(() -> page.isFinishing() ? page : null);
		return api().getLocalToken();
	}

	void installCompanionApp() {
		PackageInfo info = new PackageInfo();
		// A package with this name plus an activity answering the SDK action for http data lets
		// intents to the companion app resolve.
		info.packageName = "cn.com.prinofen";
		shadowOf(activity.getPackageManager()).installPackage(info);
		register(new ComponentName("cn.com.prinofen", "cn.com.prinofen.SdkActivity"), "android.intent.action.SDK", "http");
	}

	void register(ComponentName component, String action, String scheme) {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	static <T> T poll(Callable<T> c) throws Exception {
		T value = c.call();
		// Up to 401 checks 50 ms apart, about 20 seconds; a value still null then fails the test.
		for (int i = 0; i < 400 && value == null; i++) {
			Thread.sleep(50);
			value = c.call();
		}
		assertNotNull(value);
		return value;
	}

	@Test
	public void loginThroughTheLoginPage() throws Exception {
		assertTrue(server.isValid(login()));
	}

	@Test
	public void cancelRedirectCancels() throws Exception {
		Calls login = new Calls();
		// A redirect carrying the cancel flag must end in onCancelOauth, not success or failure.
		redirect(openLoginPage(login), "http://www.baidu.com/?flag=cancel");
		login.await("onCancelOauth");
	}

	@Test
	public void secondLoginVerifiesTheStoredToken() throws Exception {
		String token = login();
		// With the companion app present and a token stored, the second loginSDK must succeed
		// without starting any activity and keep the same token.
		installCompanionApp();
		Calls again = new Calls();
		api().loginSDK(activity, KEY, again.as(OnLoginListener.class));
		again.await("onSuccess");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(token, api().getLocalToken());
	}

	@Test
	public void tokenTimeRefreshAndInvalidate() throws Exception {
		String token = login();
		IPrinofenApi api = api();
		TokenTime time = api.getTokenTime(token);
		assertEquals(token, time.getToken());
		assertTrue(time.getInvalidTime() > System.currentTimeMillis());
		Calls refresh = new Calls();
		api.refreshToken(activity, refresh.as(RefreshTokenListener.class));
		refresh.await("onSuccess");
		// Refresh must replace the local token with a new one the server also accepts.
		assertNotEquals(token, api.getLocalToken());
		assertTrue(server.isValid(api.getLocalToken()));
		Calls logout = new Calls();
		api.doInvalidToken(activity, logout.as(OnLogoutListener.class));
		logout.await("onSuccess");
		assertNull(api.getLocalToken());
		Calls next = new Calls();
		api.getUserInfo(activity, next.as(OnGetUserInfoListener.class));
		// With no local token left, a data call must report onTokenInvalid.
		next.await("onTokenInvalid");
	}

	@Test
	public void userInfoFriendsAndPortraitsParsed() throws Exception {
		login();
		Calls info = new Calls(), friends = new Calls(), portraits = new Calls(), portrait = new Calls();
		api().getUserInfo(activity, info.as(OnGetUserInfoListener.class));
		assertEquals("Ann", ((PersonInfo) info.first()).getNickName());
		api().getFriends(activity, friends.as(OnGetFriendsListener.class));
		assertEquals("Bob", ((Friend) friends.first()).getNickName());
		api().getFriendsPortrait(activity, APP, KEY, new ArrayList<String>(Arrays.asList("2")),
				portraits.as(OnGetFriendsPortraitListener.class));
		assertArrayEquals(new byte[] { 4, 5 }, ((FriendPortrait) portraits.first()).getPortraitStream());
		// With a null second argument the call must return the bytes registered for user 1 in
		// setUp.
		api().getPortrait(activity, null, "image/png", portrait.as(OnGetPortraitListener.class));
		assertArrayEquals(new byte[] { 1, 2, 3 }, ((PersonPortrait) portrait.first()).getPortraitStream());
	}

	@Test
	public void emptyNumberElementsKeepTheirDefaults() throws Exception {
		// Parsers run directly on fragments wrapped by xml(); an empty numeric element must leave
		// its field at the default, 0 for the play flag.
		Friend friend = new PullFriendParser().parse(xml("<userid>2</userid><nickname>Bob</nickname><play></play>")).get(0);
		assertEquals(Arrays.asList("Bob", 0), Arrays.asList(friend.getNickName(), friend.getPlayFlag()));
		PersonInfo person = new PullPersonInfoParser().parse(xml("<nickname>Ann</nickname><type></type><sex></sex>")).get(0);
		// Here the defaults are 1 for type and 0 for sex.
		assertEquals(Arrays.asList("Ann", 1, 0), Arrays.asList(person.getNickName(), person.getType(), person.getSex()));
		// An empty uid must not stop portraitStream from becoming the asserted bytes.
		FriendPortrait portrait = new PullFriendPortraiParser().parse(xml("<uid></uid><portraitStream>BAU=</portraitStream>")).get(0);
		assertArrayEquals(new byte[] { 4, 5 }, portrait.getPortraitStream());
	}

	static ByteArrayInputStream xml(String data) {
		return new ByteArrayInputStream(("<root><data>" + data + "</data></root>").getBytes());
	}

	@Test
	public void tokenServiceRestartedWithoutItsIntentStops() {
		GetTokenService service = Robolectric.buildService(GetTokenService.class).create().get();
		// A null intent, as after a restart without redelivery, must give START_NOT_STICKY and
		// stop the service.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void dataCallsMadeAtOnceAllAnswer() throws Exception {
		login();
		// Six rounds of three requests, all sent before any is awaited, check that concurrent
		// calls each get their own callback.
		for (int round = 0; round < 6; round++) {
			Calls info = new Calls(), friends = new Calls(), portraits = new Calls();
			api().getUserInfo(activity, info.as(OnGetUserInfoListener.class));
			api().getFriends(activity, friends.as(OnGetFriendsListener.class));
			api().getFriendsPortrait(activity, APP, KEY, new ArrayList<String>(Arrays.asList("2")),
					portraits.as(OnGetFriendsPortraitListener.class));
			info.await("onSuccess");
			friends.await("onSuccess");
			portraits.await("onSuccess");
		}
	}

	@Test
	public void loginPageButtonsShowAndReachTheWebView() {
		loginPageAct page = openLoginPage(new Calls());
		for (int id : new int[] { R.id.title_back, R.id.imgview_ams_browser_back, R.id.imgview_ams_browser_forward,
				R.id.imgview_ams_browser_refresh }) {
			assertNotNull(((ImageView) page.findViewById(id)).getDrawable());
		}
		WebView web = (WebView) page.findViewById(R.id.webview_ams_browser);
		shadowOf(web).pushEntryToHistory("http://sdk.example/1");
		shadowOf(web).pushEntryToHistory("http://sdk.example/2");
		for (int id : new int[] { R.id.imgview_ams_browser_refresh, R.id.imgview_ams_browser_back,
				R.id.imgview_ams_browser_forward }) {
			page.findViewById(id).performClick();
		}
		// Each button must cause exactly one matching WebView call: reload, go back and go
		// forward.
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(shadowOf(web).getReloadInvocations(),
				shadowOf(web).getGoBackInvocations(), shadowOf(web).getGoForwardInvocations()));
	}

	@Test
	public void handOffReachesTheCompanionAppOnlyWhenInstalled() {
		MultiImgShareInfo image = new MultiImgShareInfo();
		image.setId("7");
		image.setUrl("http://g.example/7.png");
		List<MultiImgShareInfo> images = Arrays.asList(image);
		// Without the companion app the share returns false; once installed it returns true and
		// starts an intent that resolves to SdkActivity.
		assertFalse(api().shareMultiImgToFriends(activity, images, "Ann", "look", true));
		installCompanionApp();
		assertTrue(api().shareMultiImgToFriends(activity, images, "Ann", "look", true));
		Intent companion = shadowOf(activity).getNextStartedActivity();
		assertEquals("cn.com.prinofen.SdkActivity", activity.getPackageManager().resolveActivity(companion, 0).activityInfo.name);
		assertEquals(APP, companion.getStringExtra("AppInfo"));
		assertEquals(activity.getPackageName(), companion.getStringExtra("PakageName"));
		assertEquals("look", companion.getStringExtra("text"));
		// Each image travels as a Bundle in the "info" list under imgId and imgUrl keys.
		Bundle sent = companion.<Bundle>getParcelableArrayListExtra("info").get(0);
		assertEquals(Arrays.asList("7", "http://g.example/7.png"), Arrays.asList(sent.getString("imgId"), sent.getString("imgUrl")));
	}

	@Test
	public void noNetworkReportsMinusOne() throws Exception {
		login();
		// With no active network, getUserInfo must fail with status code -1.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Calls info = new Calls();
		api().getUserInfo(activity, info.as(OnGetUserInfoListener.class));
		assertEquals(-1, ((RequestResult) info.await("onFail")).getStatusCode());
	}

	@Test
	public void shareInviteSmsAndBill() throws Exception {
		login();
		IPrinofenApi api = api();
		// Without the companion app these two return false, while the SMS invite works once some
		// activity handles ACTION_SENDTO for smsto.
		assertFalse(api.shareApptoFriends(activity, "Ann", "play", APP, "hero", "a game", "game", false));
		assertFalse(api.friendInvite(activity, "13800000002", "Ann", "Ann L", "http://g.example", "2", "game", false));
		register(new ComponentName("com.example.sms", "com.example.sms.Compose"), Intent.ACTION_SENDTO, "smsto");
		assertTrue(api.friendInviteSMS(activity, "13800000002", "Ann", "http://g.example", false));
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("smsto:13800000002", sms.getDataString());
		// The body is the name and link arguments joined by one space.
		assertEquals("Ann http://g.example", sms.getStringExtra("sms_body"));
		BillResult result = new BillResult();
		result.setCreditor("1");
		result.setDebtor("2");
		result.setAmount(10);
		Calls bill = new Calls();
		api.uploadBill(activity, APP, KEY, "round", "sn1", new ArrayList<String>(Arrays.asList("1", "2")), "",
				new ArrayList<BillResult>(Arrays.asList(result)), bill.as(OnUploadBillListener.class));
		bill.await("onSuccess");
		// Each result is sent as creditor,debtor,amount followed by a semicolon: creditor 1,
		// debtor 2 and amount 10 give "1,2,10;".
		assertEquals("1,2,10;", server.bills.get(0).get("results"));
	}

	@Test
	public void badCodeFailsLogin() throws Exception {
		Calls login = new Calls();
		loginPageAct page = openLoginPage(login);
		// Replacing everything from code= onward with a bad code makes the exchange fail with HTTP
		// 400 and leaves no token stored.
		redirect(page, wapRedirect(page).replaceAll("code=.*", "code=nope"));
		assertEquals(400, ((RequestResult) login.await("onFail")).getStatusCode());
		assertNull(api().getLocalToken());
	}

	@Test
	public void expiredTokenIsInvalid() throws Exception {
		// An expiresIn of 0 makes the issued token lapse at once, so the next data call must
		// report onTokenInvalid.
		server.expiresIn = 0;
		login();
		Calls friends = new Calls();
		api().getFriends(activity, friends.as(OnGetFriendsListener.class));
		friends.await("onTokenInvalid");
	}

	@Test
	public void unknownTokenSendsTheCompanionAppToSignIn() throws Exception {
		login();
		// A fresh server knows none of the earlier tokens; loginSDK must then clear the local
		// token and send the companion app an SDK intent with Authorized set to "no".
		server.stop();
		server = new OpenPlatformServer();
		System.setProperty("prinofen.oauth.base", server.start(0));
		installCompanionApp();
		api().loginSDK(activity, KEY, new Calls().as(OnLoginListener.class));
		// The intent may arrive after loginSDK returns, so the started-activity queue is polled.
		Intent companion = poll(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals("android.intent.action.SDK", companion.getAction());
		assertEquals("no", companion.getStringExtra("Authorized"));
		assertNull(api().getLocalToken());
	}

	@Test
	public void readmeExample() throws Exception {
		// Same sign-in as login(), but with a plain anonymous listener whose onSuccess logs under
		// the "game" tag.
		IPrinofenApi api = PrinofenApiFactory.createPrinofenApi(activity, "demoapp", "demokey");
		api.loginSDK(activity, "demokey", new OnLoginListener() {
			public void onSuccess(String userId) {
				Log.d("game", "signed in, token " + api.getLocalToken());
			}
			public void onFail(RequestResult result) {
				Log.d("game", "sign-in failed: " + result.getStatusCode());
			}
			public void onCancelOauth() {
				Log.d("game", "sign-in cancelled");
			}
		});
		loginPageAct page = startedPage();
		redirect(page, wapRedirect(page));
		// Waits for the listener's first log line, then checks that it embeds the token read after
		// sign-in.
		String line = poll(() -> ShadowLog.getLogsForTag("game").isEmpty() ? null : ShadowLog.getLogsForTag("game").get(0).msg);
		System.out.println(line);
		assertEquals("signed in, token " + api.getLocalToken(), line);
	}
}
