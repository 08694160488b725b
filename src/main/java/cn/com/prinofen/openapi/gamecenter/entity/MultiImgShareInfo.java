/*
 * Describes one image in a multi-image share with six string properties. The getters and setters
 * drop the img prefix that the fields carry.
 */
package cn.com.prinofen.openapi.gamecenter.entity;

/**多图分享信息*/
public class MultiImgShareInfo
{
	private String imgId;
	private String imgUrl;
	private String imgName;
	/**
	 * Size is kept as a string, so no unit or numeric range is checked here.
	 */
	private String imgSize;
	private String imgThumb;
	private String imgDes;

	public String getId() {
		return imgId;
	}
	public void setId(String id) {
		this.imgId = id;
	}
	
	public String getUrl() {
		return imgUrl;
	}
	public void setUrl(String url) {
		this.imgUrl = url;
	}
	
	public String getName() {
		return imgName;
	}
	public void setName(String name) {
		this.imgName = name;
	}
	
	public String getSize() {
		return imgSize;
	}
	public void setSize(String size) {
		this.imgSize = size;
	}
	
	public String getThumb() {
		return imgThumb;
	}
	public void setThumb(String thumb) {
		this.imgThumb = thumb;
	}
	
	public String getDes() {
		return imgDes;
	}
	public void setDes(String des) {
		this.imgDes = des;
	}
}
