/*
 * Mutable profile of one user: a numeric id, sex and type, plus name, platform id and mobile
 * number strings. Unlike Friend it has no play flag.
 */
package cn.com.prinofen.openapi.gamecenter.entity;

public class PersonInfo {
	private int userid;
	private int sex;
	/**
	 * Stays 1 until setType is called, while userid and sex start at 0.
	 */
	private int type = 1;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public int getUserId() {
		return userid;
	}
	public void setUserId(int userId) {
		this.userid = userId;
	}
	
	
	private String nickname;
	private String localname;
	private String fetionid;
	private String mobileno;

	public String getLocalName() {
		return localname;
	}
	
	public void setLocalName(String localname) {
		this.localname = localname;
	}
	
	public String getNickName() {
		return nickname;
	}
	public void setNickName(String nickName) {
		this.nickname = nickName;
	}
	
	/**
	 * Stored in the fetionid field, which toString prints under that name.
	 */
	public String getPrinofenId() {
		return fetionid;
	}
	public void setPrinofenId(String prinofenId) {
		this.fetionid = prinofenId;
	}
	
	public String getMobileNo() {
		return mobileno;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileno = mobileNo;
	}
	
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	@Override
	public String toString() {
		// The type field is left out of this debug string.
		return "userid:"+userid+",localname"+localname+", nickname:"+nickname+", fetionid:"+fetionid+", mobileno:"+mobileno+",sex"+sex;
	}
	
}
