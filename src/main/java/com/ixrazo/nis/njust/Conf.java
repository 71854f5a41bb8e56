/*
 * Static string constants: a relative storage file name, an absolute local file path, and key,
 * report and event identifiers.
 */
package com.ixrazo.nis.njust;

public class Conf {

	public static final String APP_STORAGE_FILE_NAME = "pelralor/xienanligong.jpg";
	public static final String LOCAL_FILE_NAME = "/sdcard/Download/xienanligong.jpg";
	public final static String APIKEY = "YOUR_API_KEY";
	public final static String reportId = "YOUR_REPORT_ID";
	public final static String eventId = "1";
}
