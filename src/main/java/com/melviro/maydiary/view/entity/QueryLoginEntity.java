/*
 * Getter-only login response of six String fields; no member assigns them, so each reads null
 * unless something outside this class sets it.
 */
package com.melviro.maydiary.view.entity;

public class QueryLoginEntity {
	private String result;
	private String message;
	private String userId;
	private String baiduPcs;
	private String pcsLoginToken;
	private String vipInfo;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getUserId() {
		return userId;
	}

	public String getBaiduPcs() {
		return baiduPcs;
	}

	public String getPcsLoginToken() {
		return pcsLoginToken;
	}

	public String getVipInfo() {
		return vipInfo;
	}

}
