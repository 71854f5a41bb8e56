/*
 * Keeps the timetable-wide term settings in a private SharedPreferences file named by
 * PREF_FILE_NAME_STRING. Data comes in as a JSONObject through saveCourseOverallInfo, which copies
 * each field under its Key name. retrieveCourseOverallInfo rebuilds a CourseOverallInfo from that
 * file, and delCourseOverallInfo empties it. Each method opens the same file on every call, and
 * they share no other state.
 */
package com.pelralor.li.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelralor.li.model.CourseOverallInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseOverallInfoPrefUtil {
	// 整体课表信息偏好设置文件名
	public static final String PREF_FILE_NAME_STRING = "courseOverallInfo";
	
	/**
	 * Each key string equals the JSON field name that saveCourseOverallInfo reads, so one name
	 * covers both the incoming JSON and the stored entry.
	 */
	public class Key {
		// 学期数
		public static final String TERM_NUM = "termNumber";
		// 本学期第一周开始时间
		public static final String TERM_START_TIME = "termStartTime";
		// 本学期最后一周结束时间
		public static final String TERM_END_TIME = "termEndTime";
		// 本校单节课程时间总段数
		public static final String COURSE_SECTION_NUM = "courseSection";

		// 课程表格式标志
		public static final String COURSE_STYLE_FLAG = "courseStyleFlag";
	}
	
	/**
	 * 获得课程整体信息
	 * @return 课程整体信息CourseOverallInfo
	 */
	public static CourseOverallInfo retrieveCourseOverallInfo (Context context) {
		CourseOverallInfo courseOverallInfo =new CourseOverallInfo();
		// Never returns null: missing keys fall back to "" for the strings and 0 for the ints.
		// Before any save, or after delCourseOverallInfo, the result has empty term fields and a
		// section count of 0.
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME_STRING, Context.MODE_PRIVATE);

		courseOverallInfo.setTermNum(pref.getString(Key.TERM_NUM, ""));
		courseOverallInfo.setTermStartTime(pref.getString(Key.TERM_START_TIME, ""));
		courseOverallInfo.setTermEndTime(pref.getString(Key.TERM_END_TIME, ""));
		courseOverallInfo.setCourseSectionNum(pref.getInt(Key.COURSE_SECTION_NUM, 0));
		courseOverallInfo.setCourseStyleFlag(pref.getInt(Key.COURSE_STYLE_FLAG, 0));

		return courseOverallInfo;
	}

	/**
	 * 保存从json信息获取的课表整体信息
	 * @param courseOverallInfo，课表整体信息的JSON对象
	 */
	public static void saveCourseOverallInfo(Context context, JSONObject courseOverallInfo) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME_STRING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Puts on an Editor only take effect on commit. If any getString or getInt throws (for
		// example, the JSON lacks "courseStyleFlag"), the earlier puts are discarded and nothing
		// from this call is stored. The exception is printed and swallowed, so the caller cannot
		// tell that the save failed.
		try {
			editor.putString(Key.TERM_NUM, courseOverallInfo.getString("termNumber"));
			editor.putString(Key.TERM_START_TIME, courseOverallInfo.getString("termStartTime"));
			editor.putString(Key.TERM_END_TIME, courseOverallInfo.getString("termEndTime"));
			editor.putInt(Key.COURSE_SECTION_NUM, courseOverallInfo.getInt("courseSection"));
			editor.putInt(Key.COURSE_STYLE_FLAG, courseOverallInfo.getInt("courseStyleFlag"));
			// commit writes synchronously and returns whether it succeeded; that result is ignored
			// here.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除课程整体信息
	 */
	public static void delCourseOverallInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME_STRING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Clears only this preference file; other preference files keep their entries.
		editor.clear();
		editor.commit();
	}
}
