/*
 * Callback interface with one method taking a value and a position.
 */
package com.ai.android.picker;

public interface WeekPickerChangerListener {
	public void changer(int value,final int position);
}
