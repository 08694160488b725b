package cn.com.prinofen.openapi.gamecenter.interfaces;

import cn.com.prinofen.openapi.gamecenter.entity.FriendPortrait;
import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

import java.util.List;

/**
 * 获取好友头像列表接口
 *
 */
public interface OnGetFriendsPortraitListener {

	/**
	 * 成功获取好友头像列表
	 * 
	 * @param friendsPortraits
	 *            好友头像列表
	 */
	public void onSuccess(List<FriendPortrait> friendsPortraits);

	/**
	 * 获取好友头像列表失败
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
