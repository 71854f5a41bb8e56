/*
 * Same custom-layout toast as MyToastUtils, but shown at the platform's default position. Each
 * call inflates a new view and creates a new Toast, and showShort and showLong only pick the
 * duration.
 */
package com.pelralor.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrazo.nis.njust.R;

/*
 * 自定义Toast
 */
public class ToastUtils {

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
		// The background alpha of 245 needs a background on the layout's root view.
		v.getBackground().setAlpha(245);
		
		TextView text = (TextView)  v.findViewById(R.id.toast_text);
		text.setText(message);
		
		// No setGravity call here, so placement is whatever the platform uses for toasts.
		result.setView(v);
		
		result.setDuration(duration);
		result.show();

	}
}
