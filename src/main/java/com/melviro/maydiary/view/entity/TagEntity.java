/*
 * Mutable pair of tagName and tagNum; tagNum is kept as a String, so numeric use needs parsing.
 */
package com.melviro.maydiary.view.entity;

public class TagEntity {
	private String tagName;
	private String tagNum;

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagNum() {
		return tagNum;
	}

	public void setTagNum(String tagNum) {
		this.tagNum = tagNum;
	}

}
