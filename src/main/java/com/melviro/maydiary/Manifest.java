/*
 * Declares the push service's custom permission name as a string constant.
 */
package com.melviro.maydiary;

public final class Manifest {
    public static final class permission {
		//个推相关
    	public static final String maydiary = "getui.permission.GetuiService.com.melviro.maydiary";
    }
}
