/*
 * Supplies fixed JSON error strings for login failures. Each has an err message and a six-digit
 * errno that tells apart code, token, missing-app and user-mismatch failures.
 */
package cn.com.prinofen.openapi.gamecenter.exception;

public class LoginErrorMsg {

	public static String getCodeError()
	{
		return "{\"err\":\"get code error\",\"errno\":\"000001\"}";
	}
	
	public static String getTokenError()
	{
		return "{\"err\":\"get token error\",\"errno\":\"000002\"}";
	}
	
	public static String noInstallPrinofenError()
	{
		return "{\"err\":\"not install prinofen\",\"errno\":\"000003\"}";
	}
	
	public static String userIdNotFitError()
	{
		return "{\"err\":\"userId not fit, please relogin\",\"errno\":\"000004\"}";
	}
}
