package cn.com.prinofen.openapi.gamecenter.interfaces;

import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

/**
 * 上传账单回调接口
 */
public interface OnUploadBillListener {

	/**
	 * 成功上传账单
	 */
	public void onSuccess();

	/**
	 * 上传账单失败
	 * 
	 * @param requestResult
	 *            错误信息
	 */
	public void onFailed(RequestResult requestResult, String billJson);

}
