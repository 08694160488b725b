/*
 * Looks up resource ids by name in the app's own package, through one shared instance bound to the
 * application context.
 */
package cn.com.prinofen.openapi.gamecenter.util;

import android.content.Context;

public class ResoureExchange {

	private static ResoureExchange instance;
	private Context mContext;

	private ResoureExchange(Context context) {
		mContext = context;
	}

	public static synchronized ResoureExchange getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The instance is replaced when a different application context is passed in.
		if (instance == null || instance.mContext != app) {
			instance = new ResoureExchange(app);
		}
		return instance;
	}

	public int getLayoutId(String name) {
		// getIdentifier returns 0 when no resource has that name and type.
		return mContext.getResources().getIdentifier(name, "layout", mContext.getPackageName());
	}

	public int getIdId(String name) {
		return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
	}
}
