// Stand-in for Baidu's mobile statistics SDK (com.baidu.mobstat): the page and event calls the app
// makes, written to the log instead of being sent to an analytics server.
package com.baidu.mobstat;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	/** 每个页面 onResume 的时刻，onPause 时算出这次可见的时长 */
	private static final Map<String, Long> resumeTimes = new HashMap<String, Long>();

	public static synchronized void onResume(Context context) {
		String page = context.getClass().getName();
		resumeTimes.put(page, System.currentTimeMillis());
		Log.i(TAG, "page start: " + page);
	}

	public static synchronized void onPause(Context context) {
		String page = context.getClass().getName();
		Long start = resumeTimes.remove(page);
		if (start == null) {
			Log.w(TAG, "page end without start: " + page);
		} else {
			Log.i(TAG, "page end: " + page + ", " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
		Log.i(TAG, "event: " + eventId + ", label: " + label + ", count: " + count
				+ ", page: " + context.getClass().getName());
	}
}
