// Stand-in for xUtils 2 HttpRequest: only the method enum the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
