// Stand-in for Baidu Frontia's cloud storage (com.baidu.frontia.api.FrontiaStorage): uploadFile copies
// the local file into the app's files/frontia-cloud folder, which stands for the cloud, under the
// file's remote path. The listeners are called before uploadFile returns, on the caller's thread.
package com.baidu.frontia.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;

import com.baidu.frontia.FrontiaFile;

public class FrontiaStorage {
	/** 本地文件不存在 */
	public static final int ERROR_FILE_NOT_FOUND = 1;
	/** 读写出错 */
	public static final int ERROR_IO = 2;

	private static final String CLOUD_DIR = "frontia-cloud";

	private final Context context;

	public FrontiaStorage(Context context) {
		this.context = context;
	}

	public void uploadFile(FrontiaFile file, FrontiaStorageListener.FileProgressListener progressListener,
			FrontiaStorageListener.FileTransferListener transferListener) {
		String source = file.getNativePath();
		String remotePath = file.getRemotePath();
		File nativeFile = new File(source);
		if (!nativeFile.isFile()) {
			transferListener.onFailure(source, ERROR_FILE_NOT_FOUND, "本地文件不存在: " + source);
			return;
		}
		// Uploaded files land under the app's private files directory, so they stay on this device
		// and vanish with the app's data, unlike the real Frontia storage, which keeps them on
		// Baidu's servers.
		File target = new File(new File(context.getFilesDir(), CLOUD_DIR), remotePath);
		target.getParentFile().mkdirs();
		long total = nativeFile.length();
		long done = 0;
		try (InputStream in = new FileInputStream(nativeFile);
				OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				progressListener.onProgress(source, done, total);
			}
		} catch (IOException e) {
			transferListener.onFailure(source, ERROR_IO, "上传失败: " + e.getMessage());
			return;
		}
		transferListener.onSuccess(source, remotePath);
	}
}
