/*
 * Getter-only holder of result, message and eventId strings; no member of the class assigns them.
 */
package com.melviro.maydiary.view.entity;

public class QueryCommonResultEntity {
	private String result;
	private String message;
	private String eventId;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getEventId() {
		return eventId;
	}

}
