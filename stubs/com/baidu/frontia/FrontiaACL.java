// Stand-in for Baidu Frontia's access control list (com.baidu.frontia.FrontiaACL) of a cloud file:
// whether everyone may read it and whether everyone may write it.
package com.baidu.frontia;

public class FrontiaACL {
	private boolean publicReadable;
	private boolean publicWritable;

	public void setPublicReadable(boolean readable) {
		publicReadable = readable;
	}

	public void setPublicWritable(boolean writable) {
		publicWritable = writable;
	}
}
