/*
 * Getter-only sync status: unDownloadDiary is an int and leftBytes a long, so both read 0 until
 * filled, while the String fields read null.
 */
package com.melviro.maydiary.view.entity;

public class QuerySyncInfoEntity {
	private String result;
	private String message;
	private int unDownloadDiary;
	private String version;
	private long leftBytes;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public int getUnDownloadDiary() {
		return unDownloadDiary;
	}

	public String getVersion() {
		return version;
	}

	public long getLeftBytes() {
		return leftBytes;
	}

}
