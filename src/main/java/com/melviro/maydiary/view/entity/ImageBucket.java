/*
 * Holds one named group of ImageItem entries; count is set separately from imageList.
 */
package com.melviro.maydiary.view.entity;

import java.util.List;

/**
 * 封装相册数据类
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
