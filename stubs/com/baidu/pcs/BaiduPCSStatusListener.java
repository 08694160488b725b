// Stand-in for the Baidu PCS transfer progress listener.
package com.baidu.pcs;

public abstract class BaiduPCSStatusListener {
	public abstract void onProgress(long bytes, long total);
}
