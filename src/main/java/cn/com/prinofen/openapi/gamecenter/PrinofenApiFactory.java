/*
 * Hands out one shared API object per process: the first call builds it from the given context,
 * app id and key, and every later call returns that same object.
 */
package cn.com.prinofen.openapi.gamecenter;

import android.content.Context;

import cn.com.prinofen.openapi.gamecenter.impl.PrinofenApiImpl;
import cn.com.prinofen.openapi.gamecenter.util.LogF;

/**prinofen API 工厂类*/
public class PrinofenApiFactory {
	
	private static final String TAG="PrinofenApiFactory";
	private static IPrinofenApi sIPrinofenApi=null;
	
	/**获取飞信对象
	 * @param context
	 * @param appId
	 * @param appKey
	 * @return  飞信对象*/
	public static IPrinofenApi createPrinofenApi(Context context,String appId, String appKey) 
	{
		// Once the object exists, the arguments of later calls are ignored, so passing a different
		// appId or appKey has no effect.
		if (sIPrinofenApi == null) 
		{
			LogF.d(TAG, "appId:" + appId);
			sIPrinofenApi = new PrinofenApiImpl(context, appId, appKey);
		}
		return sIPrinofenApi;
	}

}
