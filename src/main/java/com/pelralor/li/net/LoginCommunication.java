/*
 * Logs a student in through the server and stores the returned timetable. start runs
 * DownloadCourseTask with the user name, password and optional captcha. The task builds a JSON
 * request with encapsRequest and posts it to the downCourse path. parseResponse then maps the
 * server's status code to "success" or a user-facing message. On success it saves the course
 * summary, student info and total course count to preferences, then rebuilds the course table
 * through parseCourseInfo, and onPostExecute hands the result string to the listener.
 */
package com.pelralor.li.net;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.pelralor.db.CourseDB;
import com.pelralor.li.dialog.ProgressDialog;
import com.pelralor.li.preference.CourseOverallInfoPrefUtil;
import com.pelralor.li.preference.StudentInfoPrefUtil;
import com.pelralor.li.utility.Constant;
import com.pelralor.li.utility.Utility;
import com.pelralor.utils.NetHelper;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCommunication {
	private Context context;
	private HttpClient client;
	private ProgressDialog progressDialog;   
	/**
	 * May stay null, in which case the login result is not delivered anywhere.
	 */
	private AsyncTaskListener listener;
	
	public LoginCommunication(Context context, 
			HttpClient client)
	{
		this.context = context;
		this.client = client;
	}
	
	/**
	 * Needs at least two strings, user name then password; a third is sent as the captcha and any
	 * further ones are ignored.
	 */
	public void start(String... params)
	{
		new DownloadCourseTask().execute(params);
	}
	
	//the params array contain userName, password and captcha entered by user(maybe without captcha)
	private String encapsRequest(String[] params) {
		String userName = params[0];
		String password = params[1];
		String captcha = ""; //captcha is just filled if needed(i.e. params.length == 3), otherwise it is empty string
		if(params.length == 3)
			captcha = params[2];
		// The university id and serial number come from preferences saved elsewhere, not from
		// params.
		int universityID = Utility.getPrefInt(context, "universityId");
		String serialNumber = Utility.getPrefString(context, "serialNum");
		JSONObject reqJson = new JSONObject();
		try {
			reqJson.put("universityId", universityID);
			reqJson.put("serialNumber", serialNumber);
			reqJson.put("studentNumber", userName);
			reqJson.put("password", password);
			reqJson.put("captcha", captcha);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reqJson.toString();
	}
	
	class DownloadCourseTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created only when online. The network may come back before the
			// request, so onProgressUpdate finds no dialog then.
			if(NetHelper.IsNetConnected(context))
			{
				progressDialog = new ProgressDialog(context);
				progressDialog.setHint("正在登录...");
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Checked again here because the state seen in onPreExecute may have changed by the
			// time the background work runs.
			if(!NetHelper.IsNetConnected(context))
			{
				result = "无网络访问，请检查您的网络设置";
			}
			else {
				String requestString = encapsRequest(params);
				ContentValues values = NetHelper.request(client, "ixiaoyuan/main/downCourse", requestString);
				String status = values.getAsString("status");
				String content = values.getAsString("content");

				// A "failure" status from NetHelper means content is already the message to show,
				// so it is returned without parsing.
				if (!status.equals("failure"))
				{
					publishProgress("正在解析数据...");
					result = parseResponse(content);
				}
				else
					result = content;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if(progressDialog != null){
				progressDialog.setHint(values[0]);
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			if(listener != null){
				listener.onResult(result);
			}
		}
		
	}
	
	/**
	 * Returns "success" or the message for the server's status code; several fault codes and any
	 * JSONException share one message.
	 */
	private String parseResponse(String result)
	{
		String msgString = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// check whether successfully downloaded course info
			// 0 represent successful downloading, otherwise fail
			switch (status) {
			case Constant.CourseStatusCode.SUCCESS:
				// course information which need to be stored
				String totalCourse = jsonObject.getString("totalCourse");
				JSONObject courseStyle = jsonObject.getJSONObject("courseStyle");
				JSONArray courseInfo = jsonObject.getJSONArray("courseInfo");
				JSONObject studentInfo = jsonObject.getJSONObject("studentInfo");

				//Store information into shared preference
				Utility.setPrefString(context, "totalCourse", totalCourse);
				CourseOverallInfoPrefUtil.saveCourseOverallInfo(context, courseStyle);
				StudentInfoPrefUtil.saveStudentInfo(context, studentInfo);
				
				//parse course info and store them into db
				parseCourseInfo(courseInfo);
				// Set once the table is rebuilt; a course that fails to parse is only skipped
				// inside parseCourseInfo, so this flag still becomes true.
				Utility.setPrefBoolean(context, "hasCourseFlag", true);
				msgString = "success";
				break;
				
			case Constant.CourseStatusCode.UESERNAME_ERROR:
				   msgString = "学号错误";
				    break;
			
			case Constant.CourseStatusCode.PASSWORD_ERROR:
			    msgString = "密码错误";
			    break;
			    
			case Constant.CourseStatusCode.CAPTCHA_ERROR:
			    msgString = "验证码错误";
			    break;
			    
			case Constant.CourseStatusCode.NETWORK_ERROR:
			    msgString = "网络故障";
			    break;
			    
			case Constant.CourseStatusCode.PARSE_ERROR:
			    msgString = "教务处故障";
			    break;
			
			case Constant.CourseStatusCode.SERVER_ERROR:
			    msgString = "教务处故障";
			    break;
			
			case Constant.CourseStatusCode.OFFICE_ERROR:
			    msgString = "教务处故障";
			    break;
			
			case Constant.CourseStatusCode.COURSE_EMPRY:
			    msgString = "教务处故障";
			    break; 
			    
			case Constant.CourseStatusCode.STUDNET_EMPRY:
			    msgString = "教务处故障";
			    break; 
			
			case Constant.CourseStatusCode.NEED_CAPTCHA:
				// A missing captchaURL raises JSONException, which gives the fault message instead
				// of the captcha prompt.
				String captchaImgURL = jsonObject.getString("captchaURL");
				//将验证码图片地址存入sharedPreference
				Utility.setPrefString(context, "captchaImgURL", captchaImgURL);
				msgString = "需要验证码";
				break;
				
			default:
				msgString = "教务处故障";
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msgString = "教务处故障";
		}
		return msgString;
	}
	
	/**
	 * Deletes every stored course, then inserts one row per week per section. Example:
	 * weekToHandle "1#3#5" with sectionStart 3 and sectionEnd 4 gives 3 × 2 = 6 rows. A course
	 * with a missing key is skipped and the loop goes on; if sectionEnd is below sectionStart,
	 * that course adds no rows.
	 */
	private void parseCourseInfo(JSONArray courseArray)
	{
		CourseDB courseDB = new CourseDB(context);
		courseDB.open();
		courseDB.clearAllCourse();
		for (int i = 0; i < courseArray.length(); i++) {
			try {
				JSONObject course = courseArray.getJSONObject(i);
				String course_weeks = course.getString("weekToHandle");
				String location = course.getString("location");
				String weeks_for_show = course.getString("weekToShow");
				String term = course.getString("term");
				String teacher = course.getString("teacher");
				String courseNum = course.getString("courseNumber");
				String courseName = course.getString("courseName");
				int startSection = course.getInt("sectionStart");
				int endSection = course.getInt("sectionEnd");
				int weekday = course.getInt("weekday");
				String[] weeks = course_weeks.split("#");
				for (String week : weeks) {
					for (int section = startSection; section <= endSection; section++) {
						ContentValues cv = new ContentValues();
						// retrieveStudentInfo is called once for every inserted row.
						cv.put("student_number", StudentInfoPrefUtil.retrieveStudentInfo(context).getStudentNumber());
						cv.put("term_number", term);
						cv.put("course_code", courseNum);
						cv.put("course_name", courseName);
						cv.put("teacher_name", teacher);
						cv.put("which_weeks", weeks_for_show);
						cv.put("week_number", week);
						cv.put("which_day", weekday);
						cv.put("which_row", section);
						cv.put("course_classroom", location);
						courseDB.insertACourse(cv);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		courseDB.close();
	}
	
	public void setListener(AsyncTaskListener listener){
		this.listener = listener;
	}
}
