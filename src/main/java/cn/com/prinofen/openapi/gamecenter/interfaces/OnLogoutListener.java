package cn.com.prinofen.openapi.gamecenter.interfaces;

import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

/**
 * 注销回调接口
 *
 */
public interface OnLogoutListener {

	/**
	 * 成功注销
	 */
	public void onSuccess();

	/**
	 * 注销失败
	 * @param requestResult 错误码及错误信息
	 */
	public void onFail(RequestResult requestResult);

}
