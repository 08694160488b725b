/*
 * Carries a sync response: a result string, a message, and separate lists of RemoteDiaryEntity,
 * RemotePhotoEntity and RemoteSceneEntity records. No member links the lists to each other or
 * checks result before they are read.
 */
package com.melviro.maydiary.view.entity;

import java.util.ArrayList;

/**
 * 登录同步服务器数据类
 */
public class DownloadDataEntity {
	private String result;
	private String message;
	/**
	 * Each list starts empty, so its getter returns a non-null list until a setter stores
	 * something else. Setters keep the passed reference and getters hand out the live list, so
	 * changes made outside show up here.
	 */
	private ArrayList<RemoteDiaryEntity> diaryList = new ArrayList<RemoteDiaryEntity>();
	private ArrayList<RemotePhotoEntity> photoList = new ArrayList<RemotePhotoEntity>();
	private ArrayList<RemoteSceneEntity> sceneList = new ArrayList<RemoteSceneEntity>();

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<RemoteDiaryEntity> getDiaryList() {
		return diaryList;
	}

	public void setDiaryList(ArrayList<RemoteDiaryEntity> diaryList) {
		this.diaryList = diaryList;
	}

	public ArrayList<RemotePhotoEntity> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(ArrayList<RemotePhotoEntity> photoList) {
		this.photoList = photoList;
	}

	public ArrayList<RemoteSceneEntity> getSceneList() {
		return sceneList;
	}

	public void setSceneList(ArrayList<RemoteSceneEntity> sceneList) {
		this.sceneList = sceneList;
	}

}
