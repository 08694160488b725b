/*
 * Holder for user settings and credentials; unlike the user table it has no _id, flag or timestamp
 * fields.
 */
package com.melviro.maydiary.db.entity;

public class User {
	public String userId;
	public String userName;
	public String userImagePath;
	public String password;
	public String pwdFlag;
	public String answer;
	public String question;
	public String skin;
	public String fontStyle;
	public String fontSize;
}
