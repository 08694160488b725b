package cn.com.prinofen.openapi.gamecenter.interfaces;

import cn.com.prinofen.openapi.gamecenter.entity.PersonInfo;
import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

import java.util.List;

/**
 * 获取用户信息回调接口
 *
 */
public interface OnGetUserInfoListener {

	/**
	 * 成功获取用户信息
	 * @param userInfo 用户信息
	 */
	public void onSuccess(List<PersonInfo> userInfo);

	/**
	 * 获取用户信息失败
	 * @param requestResult 错误信息
	 */
	public void onFail(RequestResult requestResult);

	/**
	 * token失效回调
	 */
	public void onTokenInvalid();

}
