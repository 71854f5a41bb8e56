/*
 * Submits user feedback. start runs a background task that builds a JSON body from the stored
 * serial number, university id and feedback text, posts it, and passes the server's "status" field
 * to the listener on the UI thread. A progress dialog appears only if the network is up when the
 * task starts, and it is dismissed when the task completes.
 */
package com.pelralor.li.net;

import android.content.Context;
import android.os.AsyncTask;

import com.pelralor.li.dialog.ProgressDialog;
import com.pelralor.li.utility.Utility;
import com.pelralor.utils.NetHelper;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackCommunication {
	private HttpClient client;
	private AsyncTaskListener listener;
	/**
	 * Public, and assigned only when onPreExecute finds a connection.
	 */
	public ProgressDialog progressDialog;
	private Context context;
	
	public FeedbackCommunication(Context context, HttpClient client) {
		this.context = context;
		this.client = client;
	}
	
	public void start() {
		new NetworkAccessTask().execute();
	}
	
	/**
	 * Encapsulate the feedback with the device serial number and university id
	 * as the JSON object sent to the server.
	 * @return The content of the request package
	 */
	private String encapsRequest() {
		// All three values come from preferences, so the feedback text must be saved under
		// "feedback" before start is called.
		int universityId = Utility.getPrefInt(context,
				"universityId");
		String serialNum = Utility.getPrefString(context, 
				"serialNum");
		String feedback = Utility.getPrefString(context, 
				"feedback");
        JSONObject reqJson = new JSONObject();
        try {
        	reqJson.put("serialNumber", serialNum);
        	reqJson.put("universityId", universityId);
        	reqJson.put("feedback", feedback);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
		return reqJson.toString();
	}
	
	/**
	 * Set the listener that listens to the feedback submission event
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
				progressDialog.setHint("正在提交反馈...");
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String status;
			if (!NetHelper.IsNetConnected(context)) {
				// With no connection, the fixed Chinese message is returned in place of a server
				// status.
				status =  "无网络访问，请检查您的网络设置";
			} else {
				String reqStr = encapsRequest();
				// The request's own status value is not consulted; the content is parsed directly,
				// and any reply that is not valid JSON or has no "status" string becomes
				// "failure".
				String response = NetHelper.request(client,
						"ixiaoyuan/main/feedback", reqStr).getAsString("content");
				try {
					JSONObject resJson = new JSONObject(response);
					status = resJson.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
					status = "failure";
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
