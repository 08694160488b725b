/*
 * Holds one diary-wall query reply: a result string, a baseId string and a list of DiaryWallEntity
 * items.
 */
package com.melviro.maydiary.view.entity;

import java.util.ArrayList;

/**
 * 精选日记解析entity类
 */
public class QueryDiaryWallEntity {
	private String result;
	private String baseId;
	/**
	 * Starts as an empty list, so getDiaryList is non-null unless setDiaryList passes null; the
	 * setter keeps the caller's list, not a copy.
	 */
	private ArrayList<DiaryWallEntity> diaryList = new ArrayList<DiaryWallEntity>();

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getBaseId() {
		return baseId;
	}

	public void setBaseId(String baseId) {
		this.baseId = baseId;
	}

	public ArrayList<DiaryWallEntity> getDiaryList() {
		return diaryList;
	}

	public void setDiaryList(ArrayList<DiaryWallEntity> diaryList) {
		this.diaryList = diaryList;
	}

}
