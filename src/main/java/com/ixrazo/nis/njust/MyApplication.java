/*
 * Sets up the image loader once when the process starts, and lazily builds a single HttpClient
 * that the whole app shares. The client is built on the first getHttpClient call, under the
 * instance lock. Its thread-safe connection manager lets several threads send requests through the
 * one client at the same time.
 */
package com.ixrazo.nis.njust;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MyApplication extends Application {
	// 连接超时和读取超时（毫秒）
	private static final int CONNECTION_TIMEOUT = 5 * 1000;
	/**
	 * Read timeout: once connected, a request waits at most 20 seconds for data.
	 */
	private static final int SO_TIMEOUT = 20 * 1000;

	private HttpClient httpClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化图片加载器
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 全应用共用的HttpClient，可供多个线程同时使用
	 */
	public synchronized HttpClient getHttpClient() {
		// Because the method is synchronized, the null check and the creation happen as one step,
		// so concurrent first callers still get a single client.
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));

			ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			httpClient = new DefaultHttpClient(connManager, params);
		}
		return httpClient;
	}
}
