package cn.com.prinofen.openapi.gamecenter.interfaces;

import cn.com.prinofen.openapi.gamecenter.entity.PersonPortrait;
import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

import java.util.List;

/**
 * 获取个人头像接口
 *
 */
public interface OnGetPortraitListener {

	/**
	 * 获取个人头像成功
	 * 
	 * @param personPortrait
	 *            个人头像列表
	 */
	public void onSuccess(List<PersonPortrait> personPortrait);

	/**
	 * 获取个人头像失败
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
