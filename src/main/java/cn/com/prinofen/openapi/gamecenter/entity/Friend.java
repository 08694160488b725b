/*
 * Mutable record for one entry of a friends list. It holds numeric ids and a play flag along with
 * name and contact strings, all read and written only through getters and setters.
 */
package cn.com.prinofen.openapi.gamecenter.entity;

/**好友列表*/
public class Friend
{
	private int userid;
	private int playflag;
	private String nickname;
	private String localname;
	private String fetionid;
	private String mobileno;

	public int getPlayFlag() {
		return playflag;
	}
	public void setPlayFlag(int playFlag) {
		this.playflag = playFlag;
	}
	
	public int getUserId() {
		return userid;
	}
	public void setUserId(int userId) {
		this.userid = userId;
	}
	
	public String getNickName() {
		return nickname;
	}
	public void setNickName(String nickName) {
		this.nickname = nickName;
	}
	
	public String getLocalName() {
		return localname;
	}
	public void setLocalName(String localName) {
		this.localname = localName;
	}
	
	/**
	 * Backed by the fetionid field, so the prinofen id here is the same value that toString prints
	 * under fetionid.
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
	@Override
	public String toString() {
		// Builds a one-line debug string from all six fields.
		return "userid:"+userid+", nickname:"+nickname+", localname:"+localname+",fetionid:"+fetionid+",mobileno:"+mobileno+",playflag"+playflag;
	}
	
}
