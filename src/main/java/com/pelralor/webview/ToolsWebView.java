/*
 * Shows a tool page whose address and title come from intent extras, using the same spinner,
 * progress dialog and hidden error fragment as the news page. It adds a rotating image animation
 * that init starts. init builds the dialog and the error fragment before reading the extras and
 * finding the views, and initWebView then depends on the url and toolsWebview that init sets.
 * ToolsWebViewClient treats a tel: link as a call only when its number fits a fixed-line pattern,
 * and confirms through a ConfirmDialog before dialing. Urls that are exactly a date pattern are
 * left to the default handling.
 */
package com.pelralor.webview;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.R;
import com.pelralor.li.dialog.ConfirmDialog;
import com.pelralor.li.dialog.ProgressDialogWithoutDim;
import com.pelralor.li.fragment.WebViewErrorFragment;
import com.pelralor.li.utility.Utility;
import com.pelralor.swipeback.SwipeBackActivity;
import com.pelralor.utils.MyApp;
import com.pelralor.utils.NetHelper;

public class ToolsWebView extends SwipeBackActivity implements View.OnClickListener{

	WebView toolsWebview;
	ProgressBar mProgressBar;
	ImageView img_webview_load;
	Animation rotateAnim;
	View btn_back;
	TextView title_tools;
	String title;
	String url;
	private ProgressDialogWithoutDim progressDialog;
	
	
	private WebViewErrorFragment webErrorFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_webview);
		MyApp.getInstance().addActivity(this);
		
		init();
		initWebView();
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	public void init(){
		progressDialog = new ProgressDialogWithoutDim(this);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setHint("正在努力加载...");
		if(NetHelper.IsNetConnected(this)){
			progressDialog.show();
		}
		webErrorFragment = new WebViewErrorFragment();
		// The reload listener reads toolsWebview only when clicked, which is after init has
		// assigned it further down.
		webErrorFragment.setOnReloadClickListener(new WebViewErrorFragment.OnReloadClickListener() {

			@Override
			public void onReloadClick() {
				progressDialog.show();
				toolsWebview.reload();
			}
		});
		getSupportFragmentManager().beginTransaction().add(R.id.container, webErrorFragment, "webErrorFragment").commit();
		getSupportFragmentManager().beginTransaction().hide(webErrorFragment).commit();
		url = getIntent().getExtras().getString("url");
		// A missing url becomes the empty string, which initWebView treats as nothing to load.
		url = (url==null)?"":url;
		title = getIntent().getExtras().getString("title");
		mProgressBar = (ProgressBar) findViewById(R.id.img_webview_load1);
		toolsWebview = (WebView)findViewById(R.id.toolsWebview);
		btn_back = findViewById(R.id.btn_webview_back);
		title_tools = (TextView) findViewById(R.id.title_tools);
		img_webview_load = (ImageView) findViewById(R.id.img_webview_load);
		title_tools.setText(title);
		// The rotation uses a linear interpolator so the spin keeps a constant speed, and it
		// starts right away.
		rotateAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator(); 
		rotateAnim.setInterpolator(lin);
		img_webview_load.startAnimation(rotateAnim);
	}
	/**
	 * 捕捉返回事件按钮 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and only otherwise falls through to the inherited
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && toolsWebview.canGoBack()) { //表示按返回键
			toolsWebview.goBack();   //后退
	        return true;    //已处理
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 初始化WebView
	 */
	public void initWebView(){
		WebSettings ws = toolsWebview.getSettings();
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
		// Unlike the news page, wide viewport is on, so a viewport meta tag in the page is honored
		// alongside the initial scale.
		ws.setUseWideViewPort(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		toolsWebview.setInitialScale(39);// 设置页面初始缩放大小
		toolsWebview.setWebViewClient(new ToolsWebViewClient());
		
		if(!url.equals("") && url!= null ){
			toolsWebview.loadUrl(url);
		}
	}

	class ToolsWebViewClient extends WebViewClient{
		
		/**
		 * error marks a failure since the last check. On every second finish the fragment is
		 * hidden if error stayed false, and then error is reset.
		 */
		boolean error = false;
		int count = 0;//每完成两次页面加载检查一次,未出错则隐藏出错页面
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			toolsWebview.getSettings().setBlockNetworkImage(false);
			mProgressBar.setVisibility(View.GONE);
			
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			
			count++;
			if(count%2 == 0){
				if(!error){
					getSupportFragmentManager().beginTransaction().hide(webErrorFragment).commit();
				}
				error = false;
			}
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
			getSupportFragmentManager().beginTransaction().show(webErrorFragment).commit();
			error = true;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A tel: link whose number fails the pattern is not treated as a call and falls to the
			// branches below. A url that is nothing but a date pattern is not loaded here and gets
			// the default return.
			if(isMobileNO(url)){
				pop_login_view(url, 1);
				return true;
			}else if(!isDateStr(url)){
				view.loadUrl(url);
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
		
	}
	/**
	 * 停止帧动画
	 */
	public void stopProgressBarAnimation(){
		rotateAnim.cancel();
		img_webview_load.setVisibility(View.GONE);
	}
	/**
	 * 开始帧动画
	 */
	public void startProgressBarAnimation(){
		img_webview_load.setVisibility(View.VISIBLE);
		rotateAnim.start();
	}
	
	@Override
	public void onClick(View arg0) {
		
	}
	
	/**
	 * 匹配手机号码
	 */
	public boolean isMobileNO(String url){
		if(url.startsWith("tel:")){
			String phone = getPhone(url);
			// The number must be three digits, an optional dash and eight digits, or four digits,
			// an optional dash and seven digits, e.g. "010-12345678" or "01012345678". matches
			// requires the whole string to fit.
			String PATTERN_ONE = "^([0-9]{3}-?[0-9]{8})|([0-9]{4}-?[0-9]{7})$";   
			return phone.matches(PATTERN_ONE);
		}
		return false;
	}
	/**
	 * 匹配日期
	 */
	public boolean isDateStr(String url){
		// Only a url made solely of four digits, dash, two digits, dash, two digits matches, since
		// matches checks the whole string.
		String datePattern="\\d{4}-\\d{2}-\\d{2}";
		return url.matches(datePattern);
	}
	/**
	 * 得到电话
	 */
	public String getPhone(String url){
		// Returns the text after the first "tel:"; isMobileNO and pop_login_view only pass urls
		// that start with that prefix.
		String phone = url.split("tel:")[1];
		return phone;
	}
	
	public void pop_login_view(final String url,int index){
		
		
		final ConfirmDialog dialog = new ConfirmDialog(ToolsWebView.this);
		dialog.setMsg("您要需要拨打 "+getPhone(url)+" 吗？" );
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void onDialogPositiveClick(Dialog dialog) {
				// The call uses the original tel: url, and the statistics event is recorded only
				// after the user confirms.
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse(url)); 
				startActivity(phoneIntent);
				
				String universityName=Utility.getPrefString(getApplicationContext(), "universityName");
				String statName = universityName + "_dial_telephone";
				StatService.onEvent(ToolsWebView.this, statName, "pass",1);
			}

			// Declining takes no action in this activity.
			@Override
			public void onDialogNegativeClick(Dialog dialog) {
				
			}
		});
		dialog.show();
	}
}
