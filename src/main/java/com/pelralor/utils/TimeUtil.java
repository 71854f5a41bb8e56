/*
 * Turns millisecond timestamps into display strings with SimpleDateFormat, using the device's
 * default time zone and locale. Each method builds its own formatter, so there is no shared state
 * between calls. getChatTime builds relative chat labels from the smaller formatters. getWeek
 * converts Calendar's Sunday-first numbering. The last two methods shift a given date by n-1 days.
 */
package com.pelralor.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 本类用于获取系统时间使用，主要是做时间格式的转换
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	/**
	 * @param 年月日时分
	 * @param 从1970年的到现在的时间戳
	 *            System.currentTimeMillis()
	 * @return String
	 */
	public static String getTime(long time) {

		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm");

		Date date = new Date(time);
		return formatter.format(date);
	}

	/**
	 * @param 年月日
	 * @param 从1970年的到现在的时间戳
	 *            System.currentTimeMillis()
	 * @return String
	 */
	public static String getTimeC(long time) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");

		Date date = new Date(time);
		return formatter.format(date);

	}

	/**
	 * 时分
	 * 
	 * @param time
	 * @return
	 */
	public static String getHourAndMin(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

		Date date = new Date(time);
		return formatter.format(date);
	}

	/**
	 * 
	 * @param time
	 * @return 几月几日
	 */
	public static String getMonthAndDay(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");

		Date date = new Date(time);
		return formatter.format(date);
	}

	/**
	 * 获取几时
	 * 
	 * @param 从1970年的到现在的时间戳
	 *            System.currentTimeMillis()
	 * @return String
	 */
	public static String getHour(long time) {

		SimpleDateFormat formatter = new SimpleDateFormat("HH");
		Date date = new Date(time);
		return formatter.format(date);

	}

	/**
	 * 获取几年
	 * 
	 * @param 从1970年的到现在的时间戳
	 *            System.currentTimeMillis()
	 * @return String
	 */
	public static String getYear(long time) {

		// Two digits only, so MyApp parses a year ending in 05 as 5. getYearC gives all four.
		SimpleDateFormat formatter = new SimpleDateFormat("yy");
		Date date = new Date(time);
		return formatter.format(date);

	}

	/**
	 * 获取完整的年
	 * 
	 * @param 从1970年的到现在的时间戳
	 *            System.currentTimeMillis()
	 * @return String
	 */
	public static String getYearC(long time) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		Date date = new Date(time);
		return formatter.format(date);

	}

	/**
	 * 获取月份的时间
	 * 
	 * @param 从1970年的到现在的时间戳
	 *            System.currentTimeMillis()
	 * @return String
	 */
	public static String getMonth(long time) {

		SimpleDateFormat formatter = new SimpleDateFormat("MM");
		Date date = new Date(time);
		return formatter.format(date);

	}

	public static String getDay(long time) {

		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		Date date = new Date(time);
		return formatter.format(date);

	}

	/**
	 * 获取系统的星期数
	 * 
	 * @return int 1,2,3,4,5,6,7--- 星期一，二，三，……，七
	 */
	public static int getWeek() {
		// Calendar numbers days from Sunday as 1 to Saturday as 7. Sunday maps to 7 and the rest
		// shift down by one, so Monday's 2 becomes 1 and Saturday's 7 becomes 6.
		int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		if (week == 1) {
			week = 7;
		} else {
			week -= 1;
		}
		return week;
	}

	/**
	 * 获取聊天时间
	 * 
	 * @param timesamp
	 * @return
	 */
	public static String getChatTime(long timesamp) {
		String result;
		// 按一年中的第几天比较，避免跨月时天数差错误
		SimpleDateFormat sdfday = new SimpleDateFormat("D");
		SimpleDateFormat sdfyear = new SimpleDateFormat("yy");
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(timesamp);
		int temp = Integer.parseInt(sdfday.format(today))
				- Integer.parseInt(sdfday.format(otherDay));

		// Any year difference, even across one midnight from the first day of a year back to the
		// last day of the previous one, sends the result to the full-date branch.
		int yeartmp = Integer.parseInt(sdfyear.format(today))
				- Integer.parseInt(sdfyear.format(otherDay));

		if (yeartmp == 0) {
			switch (temp) {
				// Listed first, but it still applies only when temp is not 0, 1 or 2. Gaps of
				// three or more days, and future timestamps (negative temp), show month and day.
				default:
					result = getMonthAndDay(timesamp);
					break;
				case 0:
					// Bands are 0–5, 6–8, 9–10, 11–12, 13–17 and 18–23. A 10:30 timestamp gives
					// hour 10 and the label "上午 10:30".
					int hour = Integer.parseInt(getHour(timesamp));
					if ((hour >= 0 && hour < 6) || hour ==24) {
						result = "凌晨 " + getHourAndMin(timesamp);
						break;
					} else if (hour >= 6 && hour < 9) {
						result = "早上 " + getHourAndMin(timesamp);
						break;
					} else if (hour >= 9 && hour < 11) {
						result = "上午 " + getHourAndMin(timesamp);
						break;
					} else if (hour >= 11 && hour < 13) {
						result = "中午 " + getHourAndMin(timesamp);
						break;
					} else if (hour >= 13 && hour < 18) {
						result = "下午 " + getHourAndMin(timesamp);
						break;
					} else if (hour >= 18 && hour < 24) {
						result = "晚上 " + getHourAndMin(timesamp);
						break;
					} else {
						result = "今天 " + getHourAndMin(timesamp);
						break;
					}
				case 1:
					result = "昨天 " + getHourAndMin(timesamp);
					break;
				case 2:
					result = "前天 " + getHourAndMin(timesamp);
					break;
			}
		} else {
			result = getTimeC(timesamp);
		}
		return result;
	}

	/**
	 * 通过int年月日返回字符串格式
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static String getYMD(int year, int month, int day) {
		// Single-digit months and days are padded with two spaces, not a zero, so month 3, day 15
		// gives "<year>年  3月15日".
		String ymd;
		ymd = year + "年";
		if (month < 10) {
			ymd = ymd + "  " + month + "月";
		} else {
			ymd = ymd + month + "月";
		}
		if (day < 10) {
			ymd = ymd + "  " + day + "日";
		} else {
			ymd = ymd + day + "日";
		}
		return ymd;
	}

	/**
	 * 获取指定日期加上 n-1 天后的日期，格式为 yyyy&MM&dd
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param n
	 * @return
	 */
	public static String getAfterNDay(int year, int month, int day, int n) {

		// set changes only the date fields and keeps the current time of day from getInstance.
		Calendar c = Calendar.getInstance(); // 初始化对象

		c.set(year, month - 1, day); // 设置年月日，这里的月份是从0开始计数 ，所以需要-1

		// With n = 1 the date is unchanged, and n = 0 gives the day before. Adding to DAY_OF_YEAR
		// rolls over months and years, so month 12, day 31, n = 2 gives the next year's "&01&01".
		c.add(Calendar.DAY_OF_YEAR, n - 1); // 增加或者减少天数，负数为返回天数，这里是n-1

		Date d = c.getTime();

		SimpleDateFormat format = new SimpleDateFormat("yyyy&MM&dd");

		return format.format(d);

	}

	/**
	 * @param 得到前一天(后）的日期
	 */
	public static String getAfterOneDay(int year, int month, int day, int n) {

		// Same n-1 arithmetic as getAfterNDay, but the output has no year. n = 0 gives the
		// previous day and n = 2 the next day.
		Calendar c = Calendar.getInstance(); // 初始化对象

		c.set(year, month - 1, day); // 设置年月日，这里的月份是从0开始计数 ，所以需要-1

		c.add(Calendar.DAY_OF_YEAR, n - 1); // 增加或者减少天数，负数为返回天数，这里是n-1

		Date d = c.getTime();

		SimpleDateFormat format = new SimpleDateFormat("MM月dd日");

		return format.format(d);
	}

}
