// Stand-in for the Getui SDK's app list parser: a JSON object of app id -> icon file name.
package com.igexin.push.core.a;

import com.igexin.push.core.bean.e;

import java.util.Iterator;

import org.json.JSONObject;

public class f {
	private static final f INSTANCE = new f();

	public static f a() {
		return INSTANCE;
	}

	public com.igexin.push.core.bean.f a(JSONObject json) {
		com.igexin.push.core.bean.f list = new com.igexin.push.core.bean.f();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String appId = it.next();
			list.b().put(appId, new e(json.optString(appId)));
		}
		return list;
	}
}
