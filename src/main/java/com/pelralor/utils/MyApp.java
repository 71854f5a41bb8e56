/*
 * Process-wide settings and app control for the client. The server host, port and servlet paths
 * are read by NetHelper to build request URLs. A lazily created singleton keeps registered
 * activities so they can be finished together. The static date snapshot is filled once, when the
 * class initializes.
 */
package com.pelralor.utils;

import android.app.Activity;
import android.os.Environment;

import java.util.LinkedList;
import java.util.List;

public class MyApp {
	/**
	 * volatile makes the double-checked locking in getInstance work, so no thread sees a
	 * half-built instance.
	 */
	private static volatile MyApp sInstance = null;
	/**
	 * Mutable, and read again on each NetHelper call, so changing them redirects later requests.
	 */
	public static  String SERVERIP = "www.campus-server.example", verson="4.1.3";
	public static int PORT = 7878;
	public static Boolean isNetGood = true;// 网络状态
	public static final String SPECIES = "com.pelralor", ROOTDIR = "Pelralor",
			ROOT = Environment.getExternalStorageDirectory().getPath(),
			MESSAGEDIR = "_message", FORUMDIR = "_forum";
	/**
	 * Runs during class initialization, so DateUtil holds the day MyApp was first loaded, not the
	 * current day.
	 */
	public static DateUtil data = getDataUtils();
	public static int MAXWEEKNUM = 24,// 最多的教学周
			FLING_MIN_DISTANCE = 100, FLING_MIN_VELOCITY = 200,
			SCREENWIDTH = 0, SCREENHEIGHT = 0, DENSITYDPI = 0;
	public static String SECRETKEY = "YOUR_SECRET_KEY";

	public final static String MESSAGESERVLET = "i_campus/servlet/MessageSevrlet",
			COURSEEXCEPTIONSERVLET = "i_campus/servlet/CourseExceptionSevrlet",
			APPEXCEPTIONSERVLET = "i_campus/servlet/AppExceptionSevrlet",
			TOOLSSERVLET = "i_campus/servlet/ToolServlet";
	public static final String INTI = "ixiaoyuan/main/takeNotice",
			DOWNLOAD_MESSAGE = "ixiaoyuan/main/takeNotice",
			DOWNLOAD_MESSAGE_CONFIRM = "ixiaoyuan/main/delNotice",
			CHECK_VERSION = "ixiaoyuan/main/checkVersion",
			COURSE_EXCEPTION ="ixiaoyuan/main/courseException",
			SELECT_SCHOOL = "ixiaoyuan/main/university",
			CLASSMATE = "ixiaoyuan/main/classmate",
			FEEDBACK = "ixiaoyuan/main/feedback",
			BIND_BAIDU = "ixiaoyuan/main/bindBaidu",
			COURSE = "ixiaoyuan/main/downCourse";
	
	/**
	 * Filled by addActivity, and walked by both clear and clearOtherActivity.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private MyApp() {
	}

	public static final MyApp getInstance() {
		if (sInstance == null) {
			synchronized (MyApp.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// creating an instance.
				if (sInstance == null) {
					sInstance = new MyApp();
				}
			}
		}
		return sInstance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes each stored non-null activity, then ends the process. The list is not emptied
	 * because the process exits.
	 */
	public void clear() {
		for (Activity activity : activityList) {
			if ( activity != null ) {
				activity.finish();
			}
		}
		// 结束所有保存的activity后退出整个APP
		System.exit(0);
	}
	/**
	 * Same as clear, but the process keeps running and the list is emptied.
	 */
	public void clearOtherActivity() {
		for (Activity activity : activityList) {
			if ( activity != null ) {
				activity.finish();
			}
		}
		// Emptying the list stops a later clear or clearOtherActivity from finishing these
		// activities again.
		activityList.clear();
	}
	/**
	 * The returned object carries nothing, since every value goes into DateUtil's static fields.
	 * YEAR is two-digit because getYear uses "yy", so a year ending in 05 becomes 5. The week
	 * fields are reset to 1.
	 */
	public static DateUtil getDataUtils() {
		DateUtil data = new DateUtil();
		long time = System.currentTimeMillis();
		DateUtil.YEAR = Integer.parseInt(TimeUtil.getYear(time));
		DateUtil.MONTH = Integer.parseInt(TimeUtil.getMonth(time));
		DateUtil.DAY = Integer.parseInt(TimeUtil.getDay(time));
		DateUtil.WHICHWEEK = 1;
		DateUtil.WHICHDAYOFWEEK = 1;
		return data;
	}
}
