/*
 * Shows the full course table stored in preferences under totalCourse as an HTML string, rendered
 * locally in a WebView rather than fetched. init finds the views, sets up a Handler, and loads the
 * page at once unless the stored value is "n". The Handler can trigger the same load later when a
 * message with what 0 arrives. CourseWebViewClient toggles the progress bar and only shows a toast
 * on errors.
 */
package com.pelralor.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ixrazo.nis.njust.R;
import com.pelralor.control.ToastUtils;
import com.pelralor.li.utility.Utility;
import com.pelralor.swipeback.SwipeBackActivity;
import com.pelralor.utils.MyApp;

public class WholeCourseActivity extends SwipeBackActivity{
	
	WebView courseWebview;
	ProgressBar mProgressBar;
	String studentNum;
	String studentpassword;
	Button btn_back;
	Handler handler;
	String class_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_whole_course);
		MyApp.getInstance().addActivity(this);
		
		init();
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	public void init(){
		// Both the left image button and the back button close the activity.
		ImageButton btn_left = (ImageButton) findViewById(R.id.left);
		btn_left.setImageResource(R.drawable.icon_back);
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mProgressBar = (ProgressBar) findViewById(R.id.img_webview_load1);
		courseWebview = (WebView)findViewById(R.id.wholecoursewebview);
		btn_back = (Button) findViewById(R.id.btn_webview_back);
		// The Handler is created on the UI thread, so a message with what 0 runs initWebView and
		// hides the progress bar on that thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					initWebView();
					mProgressBar.setVisibility(View.GONE);
					break;
				}
			}
		};
		
		class_content = Utility.getPrefString(this, "totalCourse");
		// When the stored value is "n", nothing is loaded here; the Handler path can load it
		// later.
		if(!class_content.equals("n")){
			initWebView();
		}
		
	}
	
	/**
	 * 初始化WebView
	 */
	public void initWebView(){
		WebSettings ws = courseWebview.getSettings();
		ws.setAllowFileAccess(true);// 设置允许访问文件数据
		ws.setBlockNetworkImage(true);
		ws.setBuiltInZoomControls(true);
		ws.setDefaultFontSize(18);// 设置默认字体大小
		ws.setDefaultTextEncodingName("utf-8");// 设置默认编码
		ws.setJavaScriptEnabled(true);
		ws.setSavePassword(false);
		ws.setSaveFormData(true);//设置保存表单数据
		ws.setLoadWithOverviewMode(true);
		ws.setSupportZoom(true);
		ws.setUseWideViewPort(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		courseWebview.setInitialScale(39);// 设置页面初始缩放大小
		
		// With a null base URL the HTML is rendered as local data, so relative links in it have no
		// site to resolve against.
		courseWebview.loadDataWithBaseURL(null, class_content, "text/html", "utf-8", null);
		
		
		courseWebview.setWebViewClient(new CourseWebViewClient());
	}

	class CourseWebViewClient extends WebViewClient{
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			courseWebview.getSettings().setBlockNetworkImage(false);
			mProgressBar.setVisibility(View.GONE);
			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Load errors only raise a toast; the page is not replaced.
			ToastUtils.showLong(getApplicationContext(), "网页加载出错");
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defers to the default, so links are not intercepted here.
			return super.shouldOverrideUrlLoading(view, url);
		}
		
	}
}
