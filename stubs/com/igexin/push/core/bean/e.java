// Stand-in for a Getui SDK app entry; c() is its icon file name.
package com.igexin.push.core.bean;

public class e {
	private final String c;

	public e(String icon) {
		c = icon;
	}

	public String c() {
		return c;
	}
}
