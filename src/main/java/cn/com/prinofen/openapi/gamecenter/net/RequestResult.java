/*
 * Carries the outcome of a request to the listeners' failure callbacks as a status code, matched
 * against the constants here, plus a descriptive text. Codes range from negative values, such as
 * -1 for no network or -3 for an invalid token, to HTTP-style 400, 401 and 500.
 */
package cn.com.prinofen.openapi.gamecenter.net;

/**
 * 返回结果
 *
 */
public class RequestResult {
	/** http服务器错误 */
	public final static int SERVERERROR = 1;
	/** 参数错误 */
	public final static int PARAMERROR = 2;
	/** 重复提交错误 */
	public final static int REPOSTERROR = 3;
	/** 不支持的客户端请求sdk */
	public final static int NOTSUPPOTSDK = -4;
	/** 获取随机码失败 */
	public final static int GETCODEFAIL = -5;
	/** 飞信登录失败 */
	public final static int FETIONLOGINFAIL = -6;
	/** appkey错误 */
	public final static int APPKEYERROR = -7;
	/** Token失效 */
	public final static int TOKENINVALID = -3;
	/** 网络未连接 */
	public final static int NOTCONNECT = -1;
	/** 其他原因 */
	public final static int EXCEPTION = -2;
	/** 错误请求 */
	public final static int BADREQUEST = 400;
	/** 未授权 */
	public final static int UNAUTHORIZED = 401;
	/**
	 * HTTP 500 from the server, distinct from SERVERERROR, which is 1.
	 */
	public final static int SERVERINTERNALERROR = 500;
	
	/**
	 * Defaults to 0, which matches none of the constants, until setStatusCode is called.
	 */
	private int statusCode;
	/**
	 * Null until setResultInfo is called, and the getter returns whatever was last set.
	 */
	private String resultInfo;

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}

	public String getResultInfo() {
		return resultInfo;
	}
}
