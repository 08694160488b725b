/*
 * Holder for an album id, name and category id; unlike in AlbumEntity, albumId is an int and the
 * fields are private behind plain setters.
 */
package com.melviro.maydiary.view.entity;

public class DefaultAlbumEntity {
	private int albumId;
	private String albumName;
	private String categoryId;

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

}
