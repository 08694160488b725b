// Stand-in for xUtils 2 HttpUtils: form POST over HttpURLConnection on a background thread, callback on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http");
			t.setDaemon(true);
			return t;
		}
	});

	public void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final String verb = method.name();
		EXECUTOR.execute(new Runnable() {
			public void run() {
				Runnable result = execute(verb, url, params, callBack);
				if (callBack != null) {
					new Handler(Looper.getMainLooper()).post(result);
				}
			}
		});
	}

	private static Runnable execute(String verb, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (String[] p : params.getBodyParams()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(verb);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			for (String[] h : params.getHeaders()) {
				conn.addRequestProperty(h[0], h[1]);
			}
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			final int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				final String msg = code + " " + conn.getResponseMessage();
				return new Runnable() {
					public void run() {
						callBack.onFailure(new HttpException(msg), msg);
					}
				};
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			List<Header> headers = new ArrayList<Header>();
			for (int i = 0; conn.getHeaderField(i) != null; i++) {
				String name = conn.getHeaderFieldKey(i);
				if (name != null) {
					headers.add(new BasicHeader(canonical(name), conn.getHeaderField(i)));
				}
			}
			final ResponseInfo<String> info = new ResponseInfo<String>(new String(bytes.toByteArray(), "UTF-8"),
					headers.toArray(new Header[headers.size()]));
			return new Runnable() {
				public void run() {
					callBack.onSuccess(info);
				}
			};
		} catch (final Exception e) {
			return new Runnable() {
				public void run() {
					callBack.onFailure(new HttpException(e), e.toString());
				}
			};
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// "set-cookie" -> "Set-Cookie"
	private static String canonical(String name) {
		char[] c = name.toLowerCase(Locale.US).toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (i == 0 || c[i - 1] == '-') {
				c[i] = Character.toUpperCase(c[i]);
			}
		}
		return new String(c);
	}
}
