/*
 * Mutable holder of an integer photo id with a name and detail text; setters store values
 * unchanged and the id reads 0 until set.
 */
package com.melviro.maydiary.view.entity;

public class PhotoAndTextEntity {
	private int photoId;
	private String photoName;
	private String photoDetail;

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public String getPhotoDetail() {
		return photoDetail;
	}

	public void setPhotoDetail(String photoDetail) {
		this.photoDetail = photoDetail;
	}

}
