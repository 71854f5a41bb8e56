// Stand-in for Baidu Frontia's cloud storage listeners (com.baidu.frontia.api.FrontiaStorageListener):
// the progress and result callbacks of api.FrontiaStorage.uploadFile.
package com.baidu.frontia.api;

public class FrontiaStorageListener {

	public interface FileProgressListener {
		/** 已传 bytes 字节，共 total 字节 */
		void onProgress(String source, long bytes, long total);
	}

	public interface FileTransferListener {
		void onSuccess(String source, String newTargetName);

		void onFailure(String source, int errCode, String errMsg);
	}
}
