// Stand-in for Baidu's mobile statistics SDK (com.baidu.mobstat): the page and event calls the app
// makes, written to the log instead of being sent to an analytics server.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.i(TAG, "page start: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "page end: " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
		Log.i(TAG, "event: " + eventId + ", label: " + label + ", count: " + count
				+ ", page: " + context.getClass().getName());
	}
}
