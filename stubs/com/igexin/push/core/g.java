// Stand-in for the Getui SDK's global state: blob key (D), stored SDK version (P), icon folder (ag).
package com.igexin.push.core;

public class g {
	public static String D, P, ag;
}
