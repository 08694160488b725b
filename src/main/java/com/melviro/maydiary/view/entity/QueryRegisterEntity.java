/*
 * Holds a registration reply as two strings, registerResult and userId, with plain accessors and
 * no checks.
 */
package com.melviro.maydiary.view.entity;

/**
 * 用户注册解析entity类
 */
public class QueryRegisterEntity {
	private String registerResult;
	private String userId;

	public String getRegisterResult() {
		return registerResult;
	}

	public void setRegisterResult(String registerResult) {
		this.registerResult = registerResult;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
