/*
 * Mutable holder for one portrait, made of a type string and the raw image bytes, with no user id
 * unlike FriendPortrait.
 */
package cn.com.prinofen.openapi.gamecenter.entity;

public class PersonPortrait {

	private String portraitType;
	private byte[] portraitStream;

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
		// Prints the byte array's identity hash, not its bytes.
		return "portraitType:"+portraitType+", portraitStream:"+portraitStream;
	}
	
}
