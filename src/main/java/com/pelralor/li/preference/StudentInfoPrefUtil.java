/*
 * Keeps the logged-in student's profile in a private SharedPreferences file named by
 * PREF_FILE_NAME. A profile can be saved from a StudentInfo or from a JSONObject, read back as a
 * StudentInfo, or cleared. getStudentInfoFromJson turns the JSON into a StudentInfo without
 * touching the file. Only the JSON save path replaces the picture value with a name derived from
 * gender and the last digit of the student number.
 */
package com.pelralor.li.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelralor.li.model.StudentInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentInfoPrefUtil {
	// 当前登录学生信息的偏好设置文件名
	public static final String PREF_FILE_NAME = "studentInfo";

	/**
	 * The key strings match the JSON field names read by the JSON-based methods below.
	 */
	public class Key {
		// 学号
		public static final String STUDENT_NUM = "studentNumber";
		// 姓名
		public static final String STUDENT_NAME = "studentName";
		// 密码
		public static final String PASSWORD = "password";
		// 性别
		public static final String GENDER = "gender";
		// 头像URI
		public static final String PICTURE_URI = "pictureURI";
		// 学院
		public static final String ACADEMY = "academy";
		// 专业
		public static final String MAJOR = "major";
		// 班级
		public static final String CLASS_NAME = "className";
	}

	/**
	 * 获取学生信息
	 * 
	 * @param context
	 *            上下文
	 * @return 登录学生信息
	 */
	public static StudentInfo retrieveStudentInfo(Context context) {
		// 获取用户信息偏好参数
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		// 获取学生信息
		StudentInfo studentInfo = new StudentInfo();
		// Missing keys read back as "", so after delStudentInfo every field of the returned object
		// is an empty string rather than null.
		studentInfo.setStudentNumber(pref.getString(Key.STUDENT_NUM, ""));
		studentInfo.setStudentName(pref.getString(Key.STUDENT_NAME, ""));
		studentInfo.setPassword(pref.getString(Key.PASSWORD, ""));
		studentInfo.setGender(pref.getString(Key.GENDER, ""));
		studentInfo.setPictureUri(pref.getString(Key.PICTURE_URI, ""));
		studentInfo.setAcademy(pref.getString(Key.ACADEMY, ""));
		studentInfo.setMajor(pref.getString(Key.MAJOR, ""));
		studentInfo.setClassName(pref.getString(Key.CLASS_NAME, ""));
		return studentInfo;
	}

	/**
	 * 删除学生信息
	 */
	public static void delStudentInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Removes every entry in this file, including the password, in one synchronous commit.
		editor.clear();
		editor.commit();
	}

	/**
	 * 存储学生信息
	 * 
	 * @param studentInfo
	 *            学生信息
	 */
	public static void saveStudentInfo(Context context, StudentInfo studentInfo) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Under the SharedPreferences contract, putString with a null value removes that key, so a
		// null field here later reads back as "".
		editor.putString(Key.STUDENT_NUM, studentInfo.getStudentNumber());
		editor.putString(Key.STUDENT_NAME, studentInfo.getStudentName());
		editor.putString(Key.PASSWORD, studentInfo.getPassword());
		editor.putString(Key.GENDER, studentInfo.getGender());
		editor.putString(Key.PICTURE_URI, studentInfo.getPictureUri());
		editor.putString(Key.ACADEMY, studentInfo.getAcademy());
		editor.putString(Key.MAJOR, studentInfo.getMajor());
		editor.putString(Key.CLASS_NAME, studentInfo.getClassName());
		editor.commit();
	}

	/**
	 * 存储学生信息
	 * 
	 * @param studentInfoJSON
	 *            学生信息JSON
	 */
	public static void saveStudentInfo(Context context, JSONObject studentInfoJSON) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// All puts are discarded if any field is missing, because the JSONException skips the
		// commit. The exception is only printed.
		try {
			editor.putString(Key.STUDENT_NUM,
					studentInfoJSON.getString("studentNumber"));
			editor.putString(Key.STUDENT_NAME,
					studentInfoJSON.getString("studentName"));
			editor.putString(Key.PASSWORD,
					studentInfoJSON.getString("password"));
			editor.putString(Key.GENDER, studentInfoJSON.getString("gender"));
			editor.putString(Key.PICTURE_URI,
					studentInfoJSON.getString("pictureURI"));
			// 设定头像的路径
			String studentNum = studentInfoJSON.getString("studentNumber");
			// Takes the last character of the student number. An empty student number makes
			// substring(-1) throw StringIndexOutOfBoundsException, which this catch does not
			// handle.
			String tailNum = studentNum.substring(studentNum.length() - 1);
			String avatar;
			// Only the exact string "男" selects the "m" prefix; any other gender value gives "f".
			// For example, student number "1234567" gives "m7" or "f7".
			if (studentInfoJSON.getString("gender").equals("男")) {
				avatar = "m" + tailNum;
			} else {
				avatar = "f" + tailNum;
			}
			// A later put on the same key within one Editor wins, so the stored picture value is
			// the derived avatar name. The JSON must still contain "pictureURI", though, or the
			// getString above throws.
			editor.putString(Key.PICTURE_URI, avatar);
			editor.putString(Key.ACADEMY,
					studentInfoJSON.getString("academy"));
			editor.putString(Key.MAJOR,
					studentInfoJSON.getString("major"));
			editor.putString(Key.CLASS_NAME,
					studentInfoJSON.getString("className"));
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取学生信息
	 * 
	 * @param studentInfoJSON
	 * @return 学生信息Student
	 */
	public static StudentInfo getStudentInfoFromJson(JSONObject studentInfoJSON) {
		// Always returns a non-null object. If a field is missing, the fields set before it keep
		// their values and the rest keep StudentInfo's defaults. pictureURI is copied as given,
		// with no avatar derivation.
		StudentInfo studentInfo = new StudentInfo();
		try {
			studentInfo.setStudentNumber(studentInfoJSON.getString("studentNumber"));
			studentInfo.setStudentName(studentInfoJSON.getString("studentName"));
			studentInfo.setPassword(studentInfoJSON.getString("password"));
			studentInfo.setGender(studentInfoJSON.getString("gender"));
			studentInfo.setPictureUri(studentInfoJSON.getString("pictureURI"));
			studentInfo.setAcademy(studentInfoJSON.getString("academy"));
			studentInfo.setMajor(studentInfoJSON.getString("major"));
			studentInfo.setClassName(studentInfoJSON.getString("className"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return studentInfo;
	}
}
