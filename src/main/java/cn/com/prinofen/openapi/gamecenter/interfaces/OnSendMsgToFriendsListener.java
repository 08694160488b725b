/*
 * Callback for sending a message to friends: onSuccess when it goes through, or onFailed with the
 * error code and text.
 */
package cn.com.prinofen.openapi.gamecenter.interfaces;

import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

public interface OnSendMsgToFriendsListener {
	/**
	 * 发送消息成功
	 */
	public void onSuccess();
	
	/**
	 * 发送消息失败
	 * @param requestResult 错误码及错误信息
	 */
	public void onFailed(RequestResult requestResult);

}
