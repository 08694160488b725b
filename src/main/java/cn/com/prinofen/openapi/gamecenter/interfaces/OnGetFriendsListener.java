package cn.com.prinofen.openapi.gamecenter.interfaces;

import cn.com.prinofen.openapi.gamecenter.entity.Friend;
import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

import java.util.List;

/**
 * 获取好友信息回调接口
 *
 */
public interface OnGetFriendsListener {

	/**
	 * 成功获取好友列表
	 * 
	 * @param friendsList
	 *            好友列表
	 */
	public void onSuccess(List<Friend> friendsList);

	/**
	 * 获取好友列表失败
	 * 
	 * @param requestResult
	 *            错误信息
	 */
	public void onFail(RequestResult requestResult);

	/**
	 * token失效回调
	 */
	public void onTokenInvalid();

}
