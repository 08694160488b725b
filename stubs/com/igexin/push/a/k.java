// Stand-in for the Getui SDK's global configuration values read and written by com.igexin.push.a.a.
package com.igexin.push.a;

class k {
	public static int e, f, h, i;
	public static long g, t;
	public static boolean j, k, l, m, n, o, r, s, p, q, u, v, w, A;
	public static String y, z;
	public static com.igexin.push.core.bean.f x;
}
