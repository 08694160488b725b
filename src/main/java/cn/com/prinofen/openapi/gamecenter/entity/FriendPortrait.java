/*
 * Mutable record that pairs a friend's user id with a portrait type string and the raw portrait
 * bytes.
 */
package cn.com.prinofen.openapi.gamecenter.entity;

/**好友人像列表*/
public class FriendPortrait
{
	private int userid;
	private String portraitType;
	private byte[] portraitStream;

	public int getUserId() {
		return userid;
	}
	public void setUserId(int userId) {
		this.userid = userId;
	}
	
	public String getPortraitType() {
		return portraitType;
	}
	public void setPortraitType(String portraitType) {
		this.portraitType = portraitType;
	}
	
	public byte[] getPortraitStream() {
		return portraitStream;
	}
	public void setPortraitStream(byte[] portraitStream) {
		this.portraitStream = portraitStream;
	}

	
	@Override
	public String toString() {
		// The byte array is joined to the string as an object, so the output shows its identity
		// hash and not its contents.
		return "userid:"+userid+", portraitType:"+portraitType+", portraitStream:"+portraitStream;
	}
}
