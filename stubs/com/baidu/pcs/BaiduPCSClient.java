// Stand-in for the Baidu PCS client: a local folder (system property maydiary.pcs.root) holds the remote files.
package com.baidu.pcs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaiduPCSClient {
	private static final String APP_ROOT = "/apps/maydiaryapp/";
	private volatile String accessToken;

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public BaiduPCSActionInfo.PCSFileInfoResponse uploadFile(String localSource, String pcsTarget,
			BaiduPCSStatusListener listener) {
		BaiduPCSActionInfo.PCSFileInfoResponse response = new BaiduPCSActionInfo.PCSFileInfoResponse();
		try {
			File target = storeFile(pcsTarget);
			File source = localSource == null ? null : new File(localSource);
			if (target == null) {
				response.status.message = "invalid pcs path: " + pcsTarget;
			} else if (source == null || !source.isFile()) {
				response.status.message = "local file not found";
			} else {
				copy(source, target, listener);
				response.status.errorCode = 0;
			}
		} catch (Exception e) {
			response.status.message = e.toString();
		}
		return response;
	}

	public BaiduPCSActionInfo.PCSSimplefiedResponse downloadFileFromStream(String pcsSource, String localTarget,
			BaiduPCSStatusListener listener) {
		BaiduPCSActionInfo.PCSSimplefiedResponse response = new BaiduPCSActionInfo.PCSSimplefiedResponse();
		try {
			File source = storeFile(pcsSource);
			if (source == null) {
				response.message = "invalid pcs path: " + pcsSource;
			} else if (!source.isFile()) {
				response.errorCode = 31066;
				response.message = "file does not exist";
			} else {
				copy(source, new File(localTarget), listener);
				response.errorCode = 0;
			}
		} catch (Exception e) {
			response.message = e.toString();
		}
		return response;
	}

	// null when the path is not under the app folder or leaves the store
	private static File storeFile(String pcsPath) throws IOException {
		if (pcsPath == null || !pcsPath.startsWith(APP_ROOT)) {
			return null;
		}
		String root = System.getProperty("maydiary.pcs.root",
				new File(System.getProperty("java.io.tmpdir"), "maydiary-pcs").getPath());
		File store = new File(root).getCanonicalFile();
		File file = new File(store, pcsPath).getCanonicalFile();
		return file.getPath().startsWith(store.getPath() + File.separator) ? file : null;
	}

	// copy into a temporary file beside the target, then rename it over the target
	private static void copy(File source, File target, BaiduPCSStatusListener listener) throws IOException {
		File dir = target.getAbsoluteFile().getParentFile();
		dir.mkdirs();
		File temp = File.createTempFile("pcs", ".tmp", dir);
		long size = 0;
		boolean renamed = false;
		try {
			try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(temp)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					size += n;
				}
			}
			renamed = temp.renameTo(target);
		} finally {
			if (!renamed) {
				temp.delete();
			}
		}
		if (!renamed) {
			throw new IOException("cannot rename " + temp + " to " + target);
		}
		if (listener != null) {
			listener.onProgress(size, size);
		}
	}
}
