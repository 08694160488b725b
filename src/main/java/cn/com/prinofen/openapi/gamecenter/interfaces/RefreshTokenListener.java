/*
 * Callback for refreshing the token, with separate paths for success, failure carrying a
 * RequestResult, and an invalid token.
 */
package cn.com.prinofen.openapi.gamecenter.interfaces;

import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

public interface RefreshTokenListener {

	/**
	 * 刷新token成功
	 */
	public void onSuccess();

	/**
	 * 刷新token失败
	 * @param requestResult 错误信息
	 */
	public void onFail(RequestResult requestResult);

	/**
	 * token失效回调
	 */
	public void onTokenInvalid();

}
