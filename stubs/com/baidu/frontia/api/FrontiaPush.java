// Stand-in for Baidu Frontia's push service (com.baidu.frontia.api.FrontiaPush): start() binds this
// install and setTags() sets its tags; each answers with a broadcast to this app's package, which the
// app's FrontiaPushMessageReceiver hands to onBind / onSetTags. The user id and channel id are made
// once per install and kept in the stand-in's own SharedPreferences.
package com.baidu.frontia.api;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class FrontiaPush {
	private static final String PREFS_NAME = "frontia_stub_push";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_CHANNEL_ID = "channelId";

	private static final SecureRandom random = new SecureRandom();

	private final Context context;
	private final String appid;

	/**
	 * Unlike Baidu's Frontia, where binding gets the app id, user id and channel id from Baidu's
	 * push servers, this stub makes them on the device. It also reports success without any
	 * network call.
	 */
	public FrontiaPush(Context context, String apiKey) {
		this.context = context;
		// appid 由 API key 得出，同一个 key 总是同一个 appid
		this.appid = String.valueOf(apiKey.hashCode() & 0x7fffffff);
	}

	/** 绑定本次安装：回调 onBind，userId 和 channelId 每次都相同 */
	public void start() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String userId = prefs.getString(KEY_USER_ID, null);
		String channelId = prefs.getString(KEY_CHANNEL_ID, null);
		if (userId == null || channelId == null) {
			userId = newId();
			channelId = newId();
			prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_CHANNEL_ID, channelId).commit();
		}
		Intent intent = newResult(FrontiaPushMessageReceiver.METHOD_BIND);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, appid);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, userId);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
		context.sendBroadcast(intent);
	}

	/** 设置标签：回调 onSetTags，所有标签都成功 */
	public void setTags(List<String> tags) {
		Intent intent = newResult(FrontiaPushMessageReceiver.METHOD_SET_TAGS);
		intent.putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_SUCCESS_TAGS,
				new ArrayList<String>(tags));
		intent.putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_FAIL_TAGS,
				new ArrayList<String>());
		context.sendBroadcast(intent);
	}

	/** 发给本应用的结果广播，errorCode 0，每次请求一个新的 requestId */
	private Intent newResult(String method) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, method);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, newId());
		return intent;
	}

	private static String newId() {
		return String.valueOf(random.nextLong() & Long.MAX_VALUE);
	}
}
