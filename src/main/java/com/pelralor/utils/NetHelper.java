package com.pelralor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pelralor.li.net.CommunicationCrypto;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 关于网络通信的工具 数据交换都是在json的基础上进行的
 */
public class NetHelper {
	/**
	 * Holder for a status and content pair.
	 */
	public static class RequestResult {
		public String status;
		public String content;
	}

	/**
	 * 新的联网方法，请求与响应内容均经过加解密
	 * 
	 * @param httpClient
	 * @param servlet
	 * @param jsonString
	 * @return 包含 status 和 content 的结果
	 */
	public static ContentValues request(HttpClient httpClient, String servlet,
			String jsonString) {
		// Each path fills both keys. The caller supplies the HttpClient, so its timeouts and
		// lifetime belong to the caller.
		ContentValues result = new ContentValues();
		String url = "http://" + MyApp.SERVERIP + ":" + MyApp.PORT + "/"
				+ servlet;
		try {

			final HttpPost request = new HttpPost(new URI(url));
			// The body is the encrypted text, not raw JSON, so the server must use the matching
			// scheme.
			String s = CommunicationCrypto.encrypt(jsonString);
			final StringEntity sEntity = new StringEntity(s);
			request.setEntity(sEntity);
			final HttpResponse response = httpClient.execute(request);
			switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// status is set before the body is read and decrypted. If either step throws,
					// a catch block overwrites it with "failure".
					result.put("status", "success");
					String content = EntityUtils.toString(entity);
					content = CommunicationCrypto.decrypt(content);
					result.put("content", content);
				} else {
					result.put("status", "failure");
					result.put("content", "很抱歉，出错了，服务器返回值为空");
				}
				break;
			// A 504 gets its own timeout message. Any other non-200 code appends the number, so a
			// 404 gives content ending in "404".
			case HttpStatus.SC_GATEWAY_TIMEOUT:
				result.put("status", "failure");
				result.put("content", "很抱歉，出错了，连接超时");
				break;
			default:
				result.put("status", "failure");
				result.put("content", "很抱歉，出错了  "
						+ response.getStatusLine().getStatusCode());
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
			result.put("status", "failure");
			result.put("content", "很抱歉，出错了");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result.put("status", "failure");
			result.put("content", "很抱歉，出错了");
		} catch (IOException e) {
			e.printStackTrace();
			result.put("status", "failure");
			Log.e("catch (IOException e)", e.toString());
			result.put("content", "很抱歉，出错了，网络连接超时");
		} catch (Exception e) {
			e.printStackTrace();
			result.put("status", "failure");
			result.put("content", "很抱歉，出错了");
		}
	
		return result;
	}

	/**
	 * 上传图片
	 * 
	 * @param picturePath
	 * @param servlet
	 * @param imagename
	 * @return
	 */
	public static String upLoadingImage(final String picturePath,
			String servlet, String imagename) {
		// A null picturePath throws here, outside the try, and the caller gets the exception.
		File file = new File(picturePath);
		String url = "http://" + MyApp.SERVERIP + ":" + MyApp.PORT + "/"
				+ servlet;
		// The image name goes into the query string as given.
		url += "?imagename=" + imagename;
		// Each call builds its own client, with a 5 s connect timeout and a 20 s read timeout.
		HttpClient httpClient = new DefaultHttpClient();
		String responseString;
		try {
			final HttpPost request = new HttpPost(new URI(url));
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
			final FileEntity entity = new FileEntity(file,
					"binary/octet-stream");

			entity.setContentEncoding("binary/octet-stream");
			request.setEntity(entity);
			final HttpResponse response = httpClient.execute(request);
			// Returns the reply body on 200, without decrypting it as the other methods do. Other
			// status codes give "fail", and the caught exceptions give "error".
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				responseString = EntityUtils.toString(resEntity);
				return responseString;
			} else {
				return "fail";
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return "error";
	}

	/**
	 * 服务器请求 老方法
	 * 
	 * @param servlet
	 *            项目名 + servlet 路径
	 * @param jsonString
	 *            请求的json内容
	 * @return
	 */
	public static String oldRequest(String servlet, String jsonString) {
		// Own client per call, with a 5 s connect timeout and a 10 s read timeout. It is shut down
		// in the finally block.
		HttpClient httpClient = new DefaultHttpClient();
			String url = "http://" + MyApp.SERVERIP + ":" + MyApp.PORT + "/"
				+ servlet;
		try {

			final HttpPost request = new HttpPost(new URI(url));
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
			String s = jsonString;
			s = CommunicationCrypto.encrypt(s);
			final StringEntity sEntity = new StringEntity(s);
			request.setEntity(sEntity);
			final HttpResponse response = httpClient.execute(request);
			final int statusCode = response.getStatusLine().getStatusCode();

			// Results are the decrypted body on 200, "empty" when there is no entity, and a
			// timeout message on 504. Any other status falls through to "error", the same value
			// exceptions give, so callers must tell these strings apart from real content.
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String res = EntityUtils.toString(entity);// 服务器返回的数据
					res = CommunicationCrypto.decrypt(res);
					return res;
				} else {
					return "empty";
				}
			} else if (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
				return "连接超时，请稍后重试";
			}
		} catch (URISyntaxException e) {

			e.printStackTrace();
		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		} finally {
			// finally also runs after the returns inside try, which already hold the body as a
			// string, so shutting down loses nothing.
			httpClient.getConnectionManager().shutdown();
		}
		return "error";
	}

	/**
	 * 网络检测,是否可以连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean IsNetConnected(Context context) {
		// Stays false when there is no active network, when it is not available, or when any
		// exception occurs, for example a null context.
		boolean isConnected = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable()) {
				isConnected = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isConnected;
	}

}
