/*
 * Static date fields, written by MyApp.getDataUtils when MyApp loads.
 */
package com.pelralor.utils;

/**
 * 日期类
 */
public class DateUtil {
	public static int YEAR, MONTH,DAY,WHICHWEEK,WHICHDAYOFWEEK;
	
}
