package cn.com.prinofen.openapi.gamecenter.entity;

public class TokenTime {
	
	/**
	 * Boxed so it stays null until set; callers must check before unboxing.
	 */
	private Long invalidTime;
	private String mToken;
	
	/**
	 * 设置本地Token
	 * @param sToken
	 */
	public void setToken(String sToken)
	{
		this.mToken=sToken;
	}
	
	/**
	 * 获取本地Token
	 * 
	 * @return 本地的Token
	 */
	public String getToken()
	{
		return mToken;
	}
	
	/**
	 * 设置token过期时间
	 * @param sTime
	 */
	public void setInvalidTime(Long sTime)
	{
		this.invalidTime=sTime;
	}
	
	/**
	 * 获取token过期时间
	 * 
	 * @return token过期时间
	 */
	public Long getInvalidTime()
	{
		return invalidTime;
	}
}
