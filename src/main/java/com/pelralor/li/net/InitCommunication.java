/*
 * Fetches a university's startup data from a server on a background task and stores it locally:
 * the forum link and version info go to preferences, team and university messages go to the
 * message database, and the tool list goes to the tools database. start runs NetworkAccessTask.
 * Its doInBackground builds the request with encapsRequest, posts it through NetHelper.request,
 * then calls the parse methods in a fixed order and stops at the first that does not return
 * "success". The servlet path picks one of two modes. The university servlet replaces stored
 * messages and tools and reads flat message arrays. Any other servlet reads grouped messages,
 * collects their group ids in groupID and confirms them with a second request. The final string,
 * "success" or a user-facing message, goes to the listener set with setListener.
 */
package com.pelralor.li.net;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelralor.db.ToolsDB;
import com.pelralor.li.db.MessageDB;
import com.pelralor.li.dialog.ProgressDialog;
import com.pelralor.li.model.Message;
import com.pelralor.li.utility.Utility;
import com.pelralor.utils.NetHelper;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitCommunication {
	private Context context;
	private HttpClient client;
	/**
	 * When true, a progress dialog shows each step's hint; it is read in onPreExecute,
	 * onProgressUpdate and onPostExecute, so changing it through setPublishProgress while a task
	 * runs affects only the later steps.
	 */
	private boolean publishProgress;
	/**
	 * Server path for the first request; comparing it with "ixiaoyuan/main/university" picks the
	 * mode used throughout doInBackground.
	 */
	private String servlet;
	private ProgressDialog progressDialog;
	private MessageDB messageDB ;
	private ToolsDB toolDB ;
	/**
	 * Sent in the request, written into every stored message and tool row, and used to delete this
	 * university's old rows.
	 */
	private int universityID;
	/**
	 * Group ids gathered by parseTeamMsg and parseUniversityMsg and sent by encapsConfirmRequest;
	 * the array is never cleared, so it holds ids from every parse made on this instance.
	 */
	private JSONArray groupID = new JSONArray();
	/**
	 * May stay null, in which case the task's result is not delivered anywhere.
	 */
	private AsyncTaskListener listener;
	/**
	 * Only creates the two database helpers; every use below opens and closes them around its own
	 * work.
	 */
	public InitCommunication(Context context, 
			HttpClient client, 
			boolean publishProgress, 
			String servlet, 
			int universityID)
	{
		this.context = context;
		this.client = client;
		this.publishProgress = publishProgress;
		this.servlet = servlet;
		this.universityID = universityID;
		this.messageDB = new MessageDB(context);
		this.toolDB = new ToolsDB(context);
	}
	/**
	 * Each call starts a new task, and all tasks share this object's fields, including groupID and
	 * progressDialog.
	 */
	public void start(){
		new NetworkAccessTask().execute();
	}
	/**
	 * Builds the JSON body of the first request from the university id and values read from
	 * preferences; a JSONException is only logged, so whatever was put before it is still sent.
	 */
	private String encapsRequest() {
		String serialNumber = Utility.getPrefString(context, "serialNum");
		String versionName = Utility.getPrefString(context, "versionCode");
		int versionCode = Utility.getPrefInt(context, "versionName");
		JSONObject reqJson = new JSONObject();
		try {
			reqJson.put("universityId", universityID);
			reqJson.put("serialNumber", serialNumber);
			reqJson.put("versionName", versionName);
			reqJson.put("versionCode", versionCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reqJson.toString();
	}
	/**
	 * Takes no input, publishes hint strings to the dialog and returns the result string that
	 * onPostExecute hands to the listener.
	 */
	class NetworkAccessTask extends AsyncTask<Void, String, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With no network the dialog is skipped, and doInBackground returns the offline
			// message at once.
			if(NetHelper.IsNetConnected(context) && publishProgress)
			{
				progressDialog = new ProgressDialog(context);
				progressDialog.setHint("正在请求学校信息...");
				progressDialog.show();
			}

		}
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			if(!NetHelper.IsNetConnected(context))
			{
				result = "无网络访问，请检查您的网络设置";
			}
			else
			{
				String requestString = encapsRequest();
				// NetHelper.request returns a status and content; a "failure" status means content
				// is the message to show, otherwise content is the server's JSON text.
				ContentValues values = NetHelper.request(client, servlet, requestString);
				String status = values.getAsString("status");
				String content = values.getAsString("content");

				if (!status.equals("failure"))
				{
					Log.e("Response", content);
					publishProgress("正在解析数据...");
					try {
						JSONObject jsonObject = new JSONObject(content);
						// The status inside the JSON must be "success"; any other value gives the
						// generic failure message and nothing is stored.
						status = jsonObject.getString("status");
						if (status.equals("success"))
						{
							// All five fields are read before anything is stored, so a missing one
							// raises JSONException and leaves preferences and databases untouched.
							String forumURL = jsonObject.getString("forumURL");
							JSONObject teamMsg = jsonObject.getJSONObject("teamMsg");
							JSONObject universityMsg = jsonObject.getJSONObject("universityMsg");
							JSONArray tools = jsonObject.getJSONArray("tools");
							JSONObject version = jsonObject.getJSONObject("version");
							publishProgress("正在初始化论坛信息...");
							Utility.setPrefString(context, "forumURL", forumURL);
							// In university mode the old messages of this university are deleted
							// before saving, so the stored list is replaced rather than extended.
							if(servlet.equals("ixiaoyuan/main/university"))
							{
								messageDB.open();
								messageDB.delMsgByUniversityID(universityID);
								messageDB.close();
							}
							publishProgress("正在初始化团队消息...");
							if(servlet.equals("ixiaoyuan/main/university"))
							{
								// The university servlet sends messages as a flat msgEntity array,
								// whereas the grouped parsers expect a groups array.
								result = parseTeamMsgWithoutGroup(teamMsg);
							}
							else
							{
								result = parseTeamMsg(teamMsg);
							}
							// Each later step runs only if the previous one returned "success", so
							// a failure string passes straight through to the listener.
							if (result.equals("success"))
							{
								publishProgress("正在初始化学校消息...");
								if(servlet.equals("ixiaoyuan/main/university"))
								{
									result = parseUniversityMsgWithoutGroup(universityMsg);
								}
								else
								{
									result = parseUniversityMsg(universityMsg);
								}
								if (result.equals("success"))
								{
									//"messagesStateChangedFlag" is used to represent whether message from Server has been stored
									//into database successfully 
									Utility.setPrefBoolean(context, "messagesStateChangedFlag", true);
									publishProgress("正在初始化工具...");
									String oldToolJsonString = Utility.getPrefString(context,"oldToolJson");
									// University mode always replaces the tools and records the
									// new list in oldToolJson, which the other mode compares
									// against on later runs.
									if(servlet.equals("ixiaoyuan/main/university"))
									{
										toolDB.open();
										toolDB.delToolByUniversityID(universityID);
										toolDB.close();
										result = parseTools(tools);
										if(!result.equals("success"))
										{
											// Returning here skips the version step; the
											// university's tools were already deleted, so only the
											// rows inserted before the bad entry remain.
											return result;
										}
										Utility.setPrefString(context, "oldToolJson", tools.toString());
										Utility.setPrefBoolean(context, "toolsStateChangedFlag", true);
									}
									else
									{
										// only rebuild the tools when they differ from the last stored list
										if(!tools.toString().equals(oldToolJsonString))
										{
											toolDB.open();
											toolDB.delToolByUniversityID(universityID);
											toolDB.close();
											result = parseTools(tools);
											if(!result.equals("success"))
											{
												return result;
											}
											Utility.setPrefString(context, "oldToolJson", tools.toString());
											Utility.setPrefBoolean(context, "toolsStateChangedFlag", true);
										}
									}
									publishProgress("正在版本信息...");
									result = parseVersion(version);
									if (result.equals("success")){
										if(servlet.equals("ixiaoyuan/main/university"))
										{
											// University mode sends no confirmation, so a
											// successful version parse ends the task here.
											result = "success";
										}
										else
										{
											// The second request sends the collected group ids to
											// delNotice, so it has to come after both grouped
											// parsers have filled groupID.
											values = NetHelper.request(client, "ixiaoyuan/main/delNotice", encapsConfirmRequest());
											status = values.getAsString("status");
											content = values.getAsString("content");
											// A transport failure returns its own message, while a
											// reply whose JSON status is not "success" gives the
											// generic failure message.
											if (status.equals("failure"))
												result = content;
											else
											{
												jsonObject = new JSONObject(content);
												status = jsonObject.getString("status");
												if (status.equals("success"))
													result = "success";
												else
													result = "网络抽筋了";      
											}
										}
									}
								}
							}
						}
						else
							result = "网络抽筋了";
					} catch (JSONException e) {
						// A JSONException from either reply or a missing field ends the task with
						// the generic failure message; steps already completed keep their stored
						// effects.
						e.printStackTrace();
						result = "网络抽筋了";
					}
				}
				else
					result = content;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (publishProgress)
				progressDialog.setHint(values[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// progressDialog stays null when onPreExecute found no network, hence the null check
			// before dismissing.
			if (publishProgress && progressDialog != null)
				progressDialog.dismiss();
			if(listener!=null)
			{
				listener.onResult(result);
			}

		}

	}
	/**
	 * Returns the JSON body for the delNotice confirmation: the serial number from preferences and
	 * every group id collected in groupID.
	 */
	public String encapsConfirmRequest()
	{
		String serialNumber = Utility.getPrefString(context, "serialNum");
		JSONObject reqJson = new JSONObject();
		try {
			reqJson.put("serialNumber", serialNumber);
			reqJson.put("groupIds", groupID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("encapsConfirmRequest",reqJson.toString());
		return reqJson.toString();

	}



	/**
	 * Reads teamMsg.groups, appends each group's groupid to groupID and turns every entry of its
	 * msgEntity array into a Message for this university. Example: two groups with three and one
	 * entries add two ids and save four messages in one saveMessages call. A missing key stops the
	 * parse before the database is opened, so nothing is saved, though ids already added to
	 * groupID stay.
	 */
	public String parseTeamMsg(JSONObject teamMsg)
	{
		String result = "";
		Log.e("JSONObject teamMsg", teamMsg.toString());
		try
		{
			String groupIDStr;
			JSONArray msgEntity;
			Message m;
			String msgDetailURL;
			String msgTxtContent;
			String msgImgURL;
			String msgTitle;
			ArrayList<Message> alm = new ArrayList<Message>();
			JSONArray jsonArray = teamMsg.getJSONArray("groups");
			for(int i=0;i<jsonArray.length();i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				groupIDStr = jsonObject.getString("groupid");
				groupID.put(groupIDStr);
				msgEntity = jsonObject.getJSONArray("msgEntity");
				for(int j=0;j<msgEntity.length();j++)
				{
					jsonObject = msgEntity.getJSONObject(j);

					msgDetailURL = jsonObject.getString("msgDetailURL");
					msgTxtContent = jsonObject.getString("msgTxtContent");
					msgImgURL = jsonObject.getString("msgImgURL");
					msgTitle = jsonObject.getString("msgTitle");

					m = new Message();
					m.imgURL = msgImgURL;
					m.title = msgTitle;
					m.outline = msgTxtContent;
					m.detailURL = msgDetailURL;
					m.universityID = universityID;
					alm.add(m);	        	
				}
			}
			messageDB.open();
			//将信息存入数据库
			boolean successSave = messageDB.saveMessages(alm);
			messageDB.close();
			// A false return from saveMessages yields the same generic message as a parse error,
			// so the caller cannot tell the two apart.
			result = (successSave ? "success" : "网络抽筋了");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			result = "网络抽筋了";   
		}
		return result;
	}
	/**
	 * Same steps as parseTeamMsg applied to universityMsg; its group ids are appended to the same
	 * groupID array after the team ones.
	 */
	public String parseUniversityMsg(JSONObject universityMsg)
	{
		String result = "";
		try
		{
			String groupIDStr;
			JSONArray msgEntity;
			Message m;
			String msgDetailURL;
			String msgTxtContent;
			String msgImgURL;
			String msgTitle;
			ArrayList<Message> alm = new ArrayList<Message>();
			JSONArray jsonArray = universityMsg.getJSONArray("groups");
			for(int i=0;i<jsonArray.length();i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				groupIDStr = jsonObject.getString("groupid");
				groupID.put(groupIDStr);
				msgEntity = jsonObject.getJSONArray("msgEntity");
				for(int j=0;j<msgEntity.length();j++)
				{
					jsonObject = msgEntity.getJSONObject(j);

					msgDetailURL = jsonObject.getString("msgDetailURL");
					msgTxtContent = jsonObject.getString("msgTxtContent");
					msgImgURL = jsonObject.getString("msgImgURL");
					msgTitle = jsonObject.getString("msgTitle");

					m = new Message();
					m.imgURL = msgImgURL;
					m.title = msgTitle;
					m.outline = msgTxtContent;
					m.detailURL = msgDetailURL;
					m.universityID = universityID;
					alm.add(m);	        	
				}
			}
			messageDB.open();
			//将信息存入数据库
			boolean successSave = messageDB.saveMessages(alm);
			messageDB.close();
			result = (successSave ? "success" : "网络抽筋了");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			result = "网络抽筋了";   
		}
		return result;
	}





	/**
	 * Flat form used in university mode: reads teamMsg.msgEntity directly and adds no group ids;
	 * an empty array still calls saveMessages with an empty list.
	 */
	public String parseTeamMsgWithoutGroup(JSONObject teamMsg)
	{
		String result = "";
		Log.e("JSONObject teamMsg", teamMsg.toString());
		try
		{
			Message m;
			String msgDetailURL;
			String msgTxtContent;
			String msgImgURL;
			String msgTitle;
			ArrayList<Message> alm = new ArrayList<Message>();
			JSONArray jsonArray = teamMsg.getJSONArray("msgEntity");
			for(int j=0;j<jsonArray.length();j++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(j);
				msgDetailURL = jsonObject.getString("msgDetailURL");
				msgTxtContent = jsonObject.getString("msgTxtContent");
				msgImgURL = jsonObject.getString("msgImgURL");
				msgTitle = jsonObject.getString("msgTitle");
				m = new Message();
				m.imgURL = msgImgURL;
				m.title = msgTitle;
				m.outline = msgTxtContent;
				m.detailURL = msgDetailURL;
				m.universityID = universityID;
				alm.add(m);
			}
			messageDB.open();
			//将信息存入数据库
			boolean successSave = messageDB.saveMessages(alm);
			messageDB.close();
			result = (successSave ? "success" : "网络抽筋了");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			result = "网络抽筋了";   
		}
		return result;
	}
	/**
	 * Flat form of parseUniversityMsg, following the same rules as parseTeamMsgWithoutGroup.
	 */
	public String parseUniversityMsgWithoutGroup(JSONObject universityMsg)
	{
		String result = "";
		try
		{
			Message m;
			String msgDetailURL;
			String msgTxtContent;
			String msgImgURL;
			String msgTitle;
			ArrayList<Message> alm = new ArrayList<Message>();
			JSONArray jsonArray = universityMsg.getJSONArray("msgEntity");
			for(int j=0;j<jsonArray.length();j++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(j);

				msgDetailURL = jsonObject.getString("msgDetailURL");
				msgTxtContent = jsonObject.getString("msgTxtContent");
				msgImgURL = jsonObject.getString("msgImgURL");
				msgTitle = jsonObject.getString("msgTitle");

				m = new Message();
				m.imgURL = msgImgURL;
				m.title = msgTitle;
				m.outline = msgTxtContent;
				m.detailURL = msgDetailURL;
				m.universityID = universityID;
				alm.add(m);	        	
			}
			messageDB.open();
			//将信息存入数据库
			boolean successSave = messageDB.saveMessages(alm);
			messageDB.close();
			result = (successSave ? "success" : "网络抽筋了");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			result = "网络抽筋了";   
		}
		return result;
	}


	/**
	 * Inserts one row per tool object keyed with this universityID and deletes nothing itself, so
	 * callers clear the university's tools first. Example: if the third of five tools lacks
	 * toolURL, the first two rows stay inserted, the database is closed and the generic failure
	 * message is returned.
	 */
	public String parseTools(JSONArray tools)
	{
		toolDB.open();
		try {
			for (int i = 0; i < tools.length(); i++) 
			{
				JSONObject tool = tools.getJSONObject(i);
				int toolNumber = tool.getInt("toolNumber");
				String toolURL = tool.getString("toolURL");
				int toolFlag = tool.getInt("toolFlag");
				int toolType = tool.getInt("toolType");
				String toolName = tool.getString("toolName");
				ContentValues cvValue = new ContentValues();
				cvValue.put("toolNo", toolNumber);
				cvValue.put("university_id",universityID);
				cvValue.put("toolName", toolName);
				cvValue.put("toolType", toolType);
				cvValue.put("toolUrl", toolURL);
				cvValue.put("flag", toolFlag);
				toolDB.insertATools(cvValue);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toolDB.close();
			return "网络抽筋了";
		}
		toolDB.close();
		return "success";
	}
	/**
	 * Returns "success" after updating the version preferences, or the generic failure message if
	 * status or a needed nested field is missing; in that case no preference is written and
	 * hasNewVersion keeps its earlier value.
	 */
	public String parseVersion(JSONObject version)
	{
		String result = "";
		try
		{
			int status = version.getInt("status");
			// A status of 1 clears hasNewVersion. Any other value needs a nested "version" object
			// and sets hasNewVersion.
			if(status != 1)
			{
				JSONObject versionInfo = version.getJSONObject("version");
				String title = versionInfo.getString("versionTitle");
				String description = versionInfo.getString("description");
				String URL = versionInfo.getString("versionURL");
				Utility.setPrefBoolean(context, "hasNewVersion", true);
				Utility.setPrefString(context, "newVersionTitle", title);
				Utility.setPrefString(context, "newVersionDescription", description);
				Utility.setPrefString(context, "newVersionURL", URL);
			}
			else
				Utility.setPrefBoolean(context, "hasNewVersion", false);
			result = "success";
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			result = "网络抽筋了";   
		}
		return result;
	}	
	public void setPublishProgress(boolean publishProgress) {
		this.publishProgress = publishProgress;
	}

	/**
	 * Only the listener set at the time onPostExecute runs receives the result.
	 */
	public void setListener(AsyncTaskListener listener) {
		this.listener = listener;
	}
}
