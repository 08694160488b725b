/*
 * Read-only result holder: only getters exist, so nothing in this class assigns result, eventId or
 * floor.
 */
package com.melviro.maydiary.view.entity;

public class AddReviewResultEntity {
	private String result;
	private String eventId;
	private String floor;

	public String getResult() {
		return result;
	}

	public String getEventId() {
		return eventId;
	}

	public String getFloor() {
		return floor;
	}

}
