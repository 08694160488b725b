package cn.com.prinofen.openapi.gamecenter.interfaces;

import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

/**
 * 登录回调接口
 *
 */
public interface OnLoginListener {

	/**
	 * 成功登录
	 * @param userInfo 用户信息
	 */
	public void onSuccess(String userInfo);

	/**
	 * 登录失败
	 * @param requestResult 错误信息
	 */
	public void onFail(RequestResult requestResult);

	/**
	 * 取消授权
	 */
	public void onCancelOauth();

}
