package com.pelralor.li.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.pelralor.li.utility.Utility;
import com.pelralor.utils.NetHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

/**
 * Downloads the captcha image whose address is stored in the "captchaImgURL" preference. The
 * resulting bitmap is passed to the listener.
 */
public class CaptchaCommunication {
	private HttpClient client;
	private CaptchaListener listener;
	private Context context;
	
	public CaptchaCommunication(Context context, HttpClient client) {
		this.context = context;
		this.client = client;
	}
	
	/**
	 * The params reach the task but are never read there. The URL always comes from preferences.
	 */
	public void start(String... params) {
		new DownloadCaptchaTask().execute(params);
	}
	
	/**
	 * Set the listener that listens to the captcha loading event.
	 * @param l
	 */
	public void setListener(CaptchaListener l) {
		listener = l;
	}
	
	/*
	 * An instance of this class use HttpClient to download captcha image.
	 */
	class DownloadCaptchaTask extends AsyncTask<String, String, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!NetHelper.IsNetConnected(context)) {
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// With no network the task returns null, so the listener gets a null bitmap.
			if (!NetHelper.IsNetConnected(context)) {
				return null;
			}

			String captchaImgUrl = Utility.getPrefString(context, "captchaImgURL");
			
			HttpPost request = null;
			
			try {
				request = new HttpPost(new URI(captchaImgUrl));
			} catch (URISyntaxException e1) {
				Log.e("", "The URL of the captcha image is not correct");
				e1.printStackTrace();
				return null;
			}
			
			// Get InputStream from HTTP connection
			HttpResponse response = null;
			try {
				response = client.execute(request);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			InputStream in = null;
			
			// If the request threw, in stays null and decodeStream returns null. The listener then
			// gets null rather than an exception.
			if (response != null) {
				try {
					in = response.getEntity().getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			Bitmap b = BitmapFactory.decodeStream(in);
			// Closing the stream returns the connection to the shared client's pool.
			try { if (in != null) in.close(); } catch (IOException e) { e.printStackTrace(); }
			
			return b;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// This runs on the UI thread. The bitmap may be null after any failure above.
			if (listener != null) { // Call back the callback function
				listener.onResult(bitmap);
			}			
		}
	}
	
	/**
	 * This interface provide a call-back function that will be invoked
	 * after the asynchronous loading process of captcha image, and 
	 * used to extract data downloaded from the Internet, and some 
	 * other work to deal with the results.
	 *
	 */
	public interface CaptchaListener {
		public void onResult(Bitmap bitmap);
	}
	
}
