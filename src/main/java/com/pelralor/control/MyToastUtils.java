/*
 * Builds and shows a toast with the custom toast_notification layout, pinned near the top of the
 * screen. showShort and showLong only choose the duration. show() inflates a new view and Toast on
 * every call, with nothing cached.
 */
package com.pelralor.control;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrazo.nis.njust.R;

/*
 * 自定义Toast
 */
public class MyToastUtils {

	/** 短时间显示Toast */
	public static void showShort(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	/** 长时间显示Toast */
	public static void showLong(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	public static void show(Context context, CharSequence message, int duration) {
		
		Toast result = new Toast(context);
		
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v = inflate.inflate(R.layout.toast_notification, null);
		// Near-opaque background (245 of 255); the layout's root must have a background or this
		// line throws.
		v.getBackground().setAlpha(245);
		
		TextView text = (TextView)  v.findViewById(R.id.toast_text);
		text.setText(message);
		
		// Anchors the toast to the top edge with an 80 pixel downward offset, unlike ToastUtils,
		// which keeps the platform default position.
		result.setGravity(Gravity.TOP, 0, 80);
		result.setView(v);
		
		result.setDuration(duration);
		result.show();

	}
}
