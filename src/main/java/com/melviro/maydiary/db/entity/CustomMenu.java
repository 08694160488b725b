/*
 * Plain holder for one custom_menu row, one public field per column in camel case.
 */
package com.melviro.maydiary.db.entity;

public class CustomMenu {
	public int _id;
	public String userId;
	public String menuImage;
	public String menuName;
	public String remoteId;
	public String version;
	public String syncFlag;
	public String deleteFlag;
}
