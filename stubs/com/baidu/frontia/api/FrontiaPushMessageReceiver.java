// Stand-in for Baidu Frontia's push message receiver (com.baidu.frontia.api.FrontiaPushMessageReceiver):
// the app's subclass, declared in the manifest for the action ACTION, gets the broadcasts of
// FrontiaPush (this stand-in's push service): bind and setTags, the two it sends, reach onBind and
// onSetTags; the other callbacks are the ones the app's subclass overrides.
package com.baidu.frontia.api;

import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	/** 推送服务广播的 action，应用的接收器在 manifest 中注册它 */
	public static final String ACTION = "com.baidu.frontia.stub.PUSH";

	/** 广播里的 extra：method 决定交给哪个回调 */
	static final String EXTRA_METHOD = "method";
	static final String EXTRA_ERROR_CODE = "errorCode";
	static final String EXTRA_APP_ID = "appid";
	static final String EXTRA_USER_ID = "userId";
	static final String EXTRA_CHANNEL_ID = "channelId";
	static final String EXTRA_REQUEST_ID = "requestId";
	static final String EXTRA_SUCCESS_TAGS = "successTags";
	static final String EXTRA_FAIL_TAGS = "failTags";

	static final String METHOD_BIND = "bind";
	static final String METHOD_SET_TAGS = "setTags";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION.equals(intent.getAction())) {
			return;
		}
		String method = intent.getStringExtra(EXTRA_METHOD);
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
		// Only the bind and setTags methods are dispatched, and an intent with any other or no
		// method extra is silently ignored, so this stub never calls onUnbind, onDelTags,
		// onListTags, onMessage or onNotificationClicked, unlike the real Frontia receiver, which
		// delivers those events from the push service.
		if (METHOD_BIND.equals(method)) {
			onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID),
					intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_CHANNEL_ID),
					requestId);
		} else if (METHOD_SET_TAGS.equals(method)) {
			onSetTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_SUCCESS_TAGS),
					intent.getStringArrayListExtra(EXTRA_FAIL_TAGS), requestId);
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags,
			String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title,
			String description, String customContentString);
}
