package cn.com.prinofen.openapi.gamecenter.entity;

public class PersonPortrait {

	private String portraitType;
	private byte[] portraitStream;

	public String getPortraitType() {
		return portraitType;
	}
	public void setPortraitType(String localname) {
		this.portraitType = localname;
	}
	
	public byte[] getPortraitStream() {
		return portraitStream;
	}
	public void setPortraitStream(byte[] localname) {
		this.portraitStream = localname;
	}

	@Override
	public String toString() {
		return "portraitType:"+portraitType+", portraitStream:"+portraitStream;
	}
	
}
