/*
 * Sends HTTPS POST requests and turns every outcome into a RequestResult: no network, an HTTP
 * status with its body, or an exception. Callers therefore branch only on the status code. A
 * system property can replace the base URL.
 */
package cn.com.prinofen.openapi.gamecenter.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {

	public static final String BASE_PROPERTY = "prinofen.oauth.base";

	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static RequestResult httpsPost(Context context, String hostAndBase, String path, String body,
			HashMap<String, String> headers) {
		RequestResult result = new RequestResult();
		// With no active connected network, NOTCONNECT is returned and no connection is opened.
		if (!isConnect(context)) {
			result.setStatusCode(RequestResult.NOTCONNECT);
			result.setResultInfo("please check network");
			return result;
		}
		try {
			String base = System.getProperty(BASE_PROPERTY, "https://" + hostAndBase);
			HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Connecting and reading each time out after 15 seconds.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			int status = conn.getResponseCode();
			// A status of 400 or more is read from the error stream, which may be null; the body
			// is then empty.
			InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (is != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = is.read(buf)) > 0;) {
					bos.write(buf, 0, n);
				}
				is.close();
			}
			conn.disconnect();
			result.setStatusCode(status);
			// The body is decoded as UTF-8, whether or not the call succeeded.
			result.setResultInfo(bos.toString("UTF-8"));
		} catch (Exception e) {
			// Any failure while connecting, writing or reading becomes status EXCEPTION with the
			// exception's text.
			result.setStatusCode(RequestResult.EXCEPTION);
			result.setResultInfo(e.toString());
		}
		return result;
	}
}
