// Stand-in for the Getui SDK's settings store: keeps the SDK version (in g.P) and a time value in memory.
package com.igexin.push.core.c;

import com.igexin.push.core.g;

public class f {
	private static final f INSTANCE = new f();
	private long time;

	public static f a() {
		return INSTANCE;
	}

	public boolean b(String version) {
		g.P = version;
		return true;
	}

	public boolean f(long value) {
		time = value;
		return true;
	}
}
