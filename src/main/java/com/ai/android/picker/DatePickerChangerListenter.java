/*
 * Callback receiving year, 1-based month, day, and weekday numbered Monday=1..Sunday=7.
 */
package com.ai.android.picker;

public interface DatePickerChangerListenter {
	public void change(int year,int month,int day,int week);
}
