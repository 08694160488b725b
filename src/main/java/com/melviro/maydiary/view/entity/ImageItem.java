/*
 * Describes one image by id, thumbnail path and full path, plus a selection flag that starts
 * false.
 */
package com.melviro.maydiary.view.entity;

import java.io.Serializable;

public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1l;

	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
