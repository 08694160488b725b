// Stand-in for the Baidu PCS response types used by the sync.
package com.baidu.pcs;

public class BaiduPCSActionInfo {
	public static class PCSSimplefiedResponse {
		public int errorCode = -1;
		public String message;
	}

	public static class PCSFileInfoResponse {
		public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
	}
}
