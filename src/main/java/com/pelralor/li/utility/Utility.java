/*
 * Static helpers shared by the activities: typed read and write wrappers around one private
 * preferences file, title-bar setup, a short toast, an exit confirmation and calendar arithmetic.
 * For missing keys, getters without a default return false, 0 or an empty string, and every setter
 * commits synchronously.
 */
package com.pelralor.li.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrazo.nis.njust.R;
import com.pelralor.li.dialog.ConfirmDialog;
import com.pelralor.li.dialog.ConfirmDialog.ConfirmDialogListener;
import com.pelralor.utils.MyApp;
import com.pelralor.utils.TimeUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 常用工具：偏好设置、标题栏、提示、日期计算
 */
public class Utility {
	// 应用偏好设置文件名
	public static final String PREF_FILE_NAME = "appPref";

	private static SharedPreferences getPref(Context context) {
		// MODE_PRIVATE makes the file readable only by this app.
		return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getPrefBoolean(Context context, String key) {
		return getPref(context).getBoolean(key, false);
	}

	public static boolean getPrefBoolean(Context context, String key,
			boolean defValue) {
		return getPref(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		// commit writes synchronously and blocks until the write is done. Each call opens its own
		// editor, so each value is written on its own.
		getPref(context).edit().putBoolean(key, value).commit();
	}

	public static int getPrefInt(Context context, String key) {
		return getPref(context).getInt(key, 0);
	}

	public static void setPrefInt(Context context, String key, int value) {
		getPref(context).edit().putInt(key, value).commit();
	}

	public static long getPrefLong(Context context, String key) {
		return getPref(context).getLong(key, 0);
	}

	public static void setPrefLong(Context context, String key, long value) {
		getPref(context).edit().putLong(key, value).commit();
	}

	public static String getPrefString(Context context, String key) {
		return getPref(context).getString(key, "");
	}

	public static String getPrefString(Context context, String key,
			String defValue) {
		return getPref(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	// 设置标题栏文字
	public static void setTitle(Activity activity, String title) {
		// Expects the activity's layout to contain a TextView with the id title.
		TextView txtTitle = (TextView) activity.findViewById(R.id.title);
		txtTitle.setText(title);
	}

	// 显示标题栏返回按钮，点击关闭当前界面
	public static void enableBack(final Activity activity) {
		// Expects an ImageButton with the id left in the activity's layout. This method gives it
		// the back icon, makes it visible and attaches the finish handler.
		ImageButton btnLeft = (ImageButton) activity.findViewById(R.id.left);
		btnLeft.setImageResource(R.drawable.icon_back);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	// 按名称取资源id，没有时为0
	public static int getResIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	// 退出确认
	public static void exitConfirm(Activity activity) {
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMsg(activity.getString(R.string.msg_exit));
		dialog.setListener(new ConfirmDialogListener() {

			@Override
			public void onDialogPositiveClick(Dialog dialog) {
				// Confirming calls MyApp.clear; cancelling does nothing beyond closing the dialog.
				MyApp.getInstance().clear();
			}

			@Override
			public void onDialogNegativeClick(Dialog dialog) {

			}
		});
		dialog.show();
	}

	/**
	 * 两个日期相差的天数，月份为1~12，第二个日期在前时为负数
	 */
	public static int dateInterval(int year1, int month1, int day1, int year2,
			int month2, int day2) {
		// 用UTC计算，避免夏令时影响
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear resets every field, including the time of day, so both instants fall at midnight
		// UTC.
		c.clear();
		// Calendar months start at zero, hence month - 1.
		c.set(year1, month1 - 1, day1);
		long time1 = c.getTimeInMillis();
		c.clear();
		c.set(year2, month2 - 1, day2);
		long time2 = c.getTimeInMillis();
		// Whole days with no daylight-saving shift. Example: month 1 day 31 to month 2 day 1 of
		// the same year gives 1; swapping the two dates gives -1.
		return (int) ((time2 - time1) / (24 * 60 * 60 * 1000L));
	}

	// 开学后第n天的日期文字，如“09月15日”
	public static String getDayAfterNDay(int year, int month, int day, int n) {
		// Passes n + 1 on to TimeUtil, so day 0 is passed on as 1.
		return TimeUtil.getAfterOneDay(year, month, day, n + 1);
	}

	// 某年某月的天数
	public static int get_days_of_month(int month, int year) {
		// The month runs from 1 to 12 here. getActualMaximum accounts for leap years, so month 2
		// gives 29 or 28.
		Calendar c = new GregorianCalendar(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
