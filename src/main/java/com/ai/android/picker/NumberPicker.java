/*
 * Wraps the platform NumberPicker so callers can pass this package's own Formatter and
 * OnValueChangeListener types. Each setter wraps the given object in an anonymous platform adapter
 * that forwards every call to it.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 由系统 NumberPicker 完成工作，只把本包的 Formatter 和 OnValueChangeListener 接到系统的接口上。
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface Formatter {
		String format(int value);
	}

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFormatter(final Formatter formatter) {
		super.setFormatter(new android.widget.NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return formatter.format(value);
			}
		});
	}

	/**
	 * Each call installs a new adapter, which replaces any listener set before.
	 */
	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				// The adapter passes this wrapper, not the platform picker argument, so listeners
				// receive the typed NumberPicker.
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
