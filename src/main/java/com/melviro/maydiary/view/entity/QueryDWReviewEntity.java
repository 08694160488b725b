/*
 * Getter-only response holder; getCommentList returns the stored ArrayList itself, so a caller
 * that modifies it changes this object's list.
 */
package com.melviro.maydiary.view.entity;

import java.util.ArrayList;

public class QueryDWReviewEntity {
	private String result;
	private String message;
	private String serverTime;
	private ArrayList<DWReviewEntity> commentList;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getServerTime() {
		return serverTime;
	}

	public ArrayList<DWReviewEntity> getCommentList() {
		return commentList;
	}

}
