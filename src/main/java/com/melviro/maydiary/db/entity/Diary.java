/*
 * Plain holder for one diary row; each public field mirrors the column of the same name in snake
 * case, e.g. createYmd for create_ymd, and every value except _id is kept as a String, numbers and
 * coordinates included.
 */
package com.melviro.maydiary.db.entity;

public class Diary {
	public int _id;
	public String userId;
	public String synStatus;
	public String version;
	public String remoteId;
	public String addressName;
	public String tagName;
	public String diaryFace;
	public String sceneName;
	public String sceneImg;
	public String categoryId;
	public String city;
	public String context;
	public String createYmd;
	public String createYm;
	public String createMd;
	public String fontStyle;
	public String fontColor;
	public String fontSize;
	public String friend;
	public String imagePath;
	public String lat;
	public String lon;
	public String letterPaper;
	public String sortTime;
	public String soundPath;
	public String soundCount;
	public String sticker;
	public String weather;
	public String byteLength;
	public String deleteFlag;
	public String createTime;
	public String updateTime;
}
