/*
 * Plain holder for one photo row, field for field with the photo table's columns.
 */
package com.melviro.maydiary.db.entity;

public class Photo {
	public int _id;
	public String serId;
	public String remoteId;
	public String userId;
	public String syncFlag;
	public String version;
	public String photoName;
	public String photoDetail;
	public String photoAddress;
	public String createYmd;
	public String byteLength;
	public String deleteFlag;
	public String createTime;
	public String updateTime;
}
