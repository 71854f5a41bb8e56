// Stand-in for Baidu Frontia's cloud file (com.baidu.frontia.FrontiaFile): the local file, the path it
// takes in the cloud and its ACL, as api.FrontiaStorage.uploadFile reads them.
package com.baidu.frontia;

public class FrontiaFile {
	private String nativePath;
	private String remotePath;
	private FrontiaACL acl;

	public void setNativePath(String path) {
		nativePath = path;
	}

	public String getNativePath() {
		return nativePath;
	}

	public void setRemotePath(String path) {
		remotePath = path;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setACL(FrontiaACL acl) {
		this.acl = acl;
	}
}
