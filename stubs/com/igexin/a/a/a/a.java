// Stand-in for the Getui SDK's blob codec: the stand-in stores blobs as they are and returns the data unchanged.
package com.igexin.a.a.a;

public class a {
	public static byte[] a(byte[] data, String key) {
		return data;
	}
}
