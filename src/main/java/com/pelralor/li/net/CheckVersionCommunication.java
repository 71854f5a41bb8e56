/*
 * Checks for a newer app version. start runs a background task that posts the stored version code
 * as JSON, parses the reply into preferences and hands a status string to the listener on the UI
 * thread. A progress dialog is shown only if the network is up when the task begins, and it is
 * dismissed when the task completes. The listener is read only at completion, so it may be set any
 * time before then.
 */
package com.pelralor.li.net;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.pelralor.li.dialog.ProgressDialog;
import com.pelralor.li.utility.Utility;
import com.pelralor.utils.NetHelper;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionCommunication {
	private HttpClient client;
	private AsyncTaskListener listener;
	private Context context;
	private ProgressDialog progressDialog;
	
	public CheckVersionCommunication(Context context, HttpClient client) {
		this.context = context;
		this.client = client;
	}
	
	public void start() {
		new NetworkAccessTask().execute();
	}
	
	/**
	 * Encapsulate the current version code as the JSON object sent to the server.
	 * @return The content of the request package
	 */
	private String encapsRequest() {
		// The int stored under the "versionName" key is sent as the "versionCode" field.
		int versionCode = Utility.getPrefInt(context, "versionName");
        JSONObject reqJson = new JSONObject();
        try {
        	reqJson.put("versionCode", versionCode);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
		return reqJson.toString();
	}
	
	public String parseVersion(JSONObject versionJson) {
		String status;
		try {
			int hasNew = versionJson.getInt("status");
			// Any status other than 1 requires a "version" object with all three strings. For
			// example, {"status":0,"version":{...}} stores them and sets hasNewVersion to true,
			// while {"status":1} only clears that flag; both return "success".
			if (hasNew != 1) {
				JSONObject version = versionJson.getJSONObject("version");
				String versionTitle = version.getString("versionTitle");
				String description = version.getString("description");
				String versionURL = version.getString("versionURL");
				
				Utility.setPrefBoolean(context, 
						"hasNewVersion", true);
				Utility.setPrefString(context, 
						"newVersionTitle", versionTitle);
				Utility.setPrefString(context, 
						"newVersionDescription", description);
				Utility.setPrefString(context, 
						"newVersionURL", versionURL);
			} else {
				Utility.setPrefBoolean(context, "hasNewVersion", false);
			}
			status = "success";
		} catch (JSONException e) {
			e.printStackTrace();
			status = "网络抽筋了";
		}
		
		return status;
	}
	
	/**
	 * Set the listener that listens to the version check event
	 * @param l
	 */
	public void setListener(AsyncTaskListener l) {
		listener = l;
	}
	
	/*
	 * Asynchronous task to get request result
	 */
	class NetworkAccessTask extends AsyncTask<Void, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (NetHelper.IsNetConnected(context)) {
				progressDialog = new ProgressDialog(context);
				progressDialog.show();
				progressDialog.setHint("正在检查更新...");
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String status;
			// Connectivity is checked again because it may have changed since onPreExecute; with
			// no connection, a fixed Chinese message is returned and no request is sent.
			if (!NetHelper.IsNetConnected(context)) {
				status =  "无网络访问，请检查您的网络设置";
			} else {
				String reqStr = encapsRequest();
				ContentValues resVal = NetHelper.request(client,
						"ixiaoyuan/main/checkVersion", reqStr);
				
				String resStatus = resVal.getAsString("status");
				String response = resVal.getAsString("content");
				// On failure the content from the request is passed on as is
				status = response;
				// Only a result other than "failure" is parsed, and a reply that is not valid JSON
				// is reported with the same message that parseVersion uses.
				if (!resStatus.equals("failure")) {
					try {
						JSONObject versionJson = new JSONObject(response);
						status = parseVersion(versionJson);
					} catch (JSONException e) {
						e.printStackTrace();
						status = "网络抽筋了";
					}
				}
			}
			return status;
		}
		
		@Override
		protected void onPostExecute(String status) {
			super.onPostExecute(status);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (listener != null) {
				listener.onResult(status);
			}
		}
	}
}
