/*
 * Album record with public fields and matching accessors, so callers may read or write either way;
 * the getters and setters add nothing beyond direct field access.
 */
package com.melviro.maydiary.view.entity;

public class AlbumEntity {
	public int _id;
	/**
	 * albumId is a String here, kept separately from the integer _id.
	 */
	public String albumId;
	public String albumName;
	public String albumDetail;
	public String albumPhoto;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumDetail() {
		return albumDetail;
	}

	public void setAlbumDetail(String albumDetail) {
		this.albumDetail = albumDetail;
	}

	public String getAlbumPhoto() {
		return albumPhoto;
	}

	public void setAlbumPhoto(String albumPhoto) {
		this.albumPhoto = albumPhoto;
	}

}
