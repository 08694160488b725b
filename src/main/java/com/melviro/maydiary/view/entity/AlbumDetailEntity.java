/*
 * Mutable holder pairing an integer _id with a photo path and its detail text; setters store
 * values as given, with no checks.
 */
package com.melviro.maydiary.view.entity;

public class AlbumDetailEntity {
	private int _id;
	private String photoPath;
	private String photoDetail;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoDetail() {
		return photoDetail;
	}

	public void setPhotoDetail(String photoDetail) {
		this.photoDetail = photoDetail;
	}

}
