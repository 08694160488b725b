/*
 * Plain holder for one resource row, mirroring its columns.
 */
package com.melviro.maydiary.db.entity;

public class Resource {
	public int _id;
	public String diaryId;
	public String resourcePath;
	public String resourceRootPath;
	public String resourceUpDownFlag;
	public String resourceSyncFlag;
	public String errorCount;
	public String deleteFlag;
}
