package cn.com.prinofen.openapi.gamecenter.interfaces;

import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

/**
 * 分享应用回调接口
 */
public interface OnShareAppToBesideListener {

	/**
	 * 分享成功
	 */
	public void onSuccess();

	/**
	 * 分享失败
	 * 
	 * @param requestResult
	 *            错误信息
	 */
	public void onFailed(RequestResult requestResult);

}
