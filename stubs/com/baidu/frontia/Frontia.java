// Stand-in for Baidu's Frontia SDK entry point (com.baidu.frontia.Frontia): init with the API key,
// then the push and cloud storage services of this stand-in (see api.FrontiaPush, api.FrontiaStorage).
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPush;
import com.baidu.frontia.api.FrontiaStorage;

public class Frontia {
	private static FrontiaPush push;
	private static FrontiaStorage storage;

	/** 保存应用的 Context，之后 getPush / getStorage 的服务都用它 */
	public static synchronized void init(Context context, String apiKey) {
		Context appContext = context.getApplicationContext();
		push = new FrontiaPush(appContext, apiKey);
		storage = new FrontiaStorage(appContext);
	}

	/** init 之前为 null */
	public static synchronized FrontiaPush getPush() {
		return push;
	}

	/** init 之前为 null */
	public static synchronized FrontiaStorage getStorage() {
		return storage;
	}
}
