/*
 * Shows a web page whose address and title arrive as intent extras, with a title bar, a loading
 * spinner, a progress dialog and an error fragment that stays hidden until loading fails. onCreate
 * runs init, which reads the extras and finds the views, before initWebView, which configures the
 * settings and loads the address. The back button is wired last because init is what assigns it.
 * MessageWebViewClient drives the spinner, the dialog and the error fragment from page callbacks.
 * It also diverts tel: links into pop_login_view, which asks before dialing the number that
 * getPhone extracts.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.R;
import com.pelralor.control.MyDialog;
import com.pelralor.li.dialog.ProgressDialogWithoutDim;
import com.pelralor.li.fragment.WebViewErrorFragment;
import com.pelralor.li.utility.Utility;
import com.pelralor.swipeback.SwipeBackActivity;
import com.pelralor.utils.MyApp;
import com.pelralor.utils.NetHelper;

public class MessageNewsWebView extends SwipeBackActivity {
	
	WebView messageNewsItWebview;
	ProgressBar mProgressBar;
	ImageView img_webview_load;
	Animation rotateAnim;
	View btn_back;
	TextView title_messageview_it;
	String name;
	String url;
	private ProgressDialogWithoutDim progressDialog;
	
	private WebViewErrorFragment webErrorFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageview_it_webview);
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
		// Both extras are read from the intent bundle; a missing url becomes the empty string, so
		// initWebView skips loading instead of loading null.
		name = getIntent().getExtras().getString("name");
		url = getIntent().getExtras().getString("url");
		url = (url==null)?"":url;
		mProgressBar = (ProgressBar) findViewById(R.id.img_webview_load1);
		messageNewsItWebview = (WebView)findViewById(R.id.messageNewsItWebview);
		btn_back = findViewById(R.id.btn_webview_back);
		title_messageview_it = (TextView) findViewById(R.id.title_messagewebview_it);
		img_webview_load = (ImageView) findViewById(R.id.img_webview_load);
		// Concatenating with an empty string shows the text "null" rather than throwing when the
		// name extra is absent.
		title_messageview_it.setText(""+name);
		progressDialog = new ProgressDialogWithoutDim(this);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setHint("正在努力加载...");
		// The dialog only appears when a network is available; onPageFinished dismisses it, and
		// the error fragment's reload button shows it again.
		if(NetHelper.IsNetConnected(this)){
			progressDialog.show();
		}
		webErrorFragment = new WebViewErrorFragment();
		webErrorFragment.setOnReloadClickListener(new WebViewErrorFragment.OnReloadClickListener() {

			@Override
			public void onReloadClick() {
				progressDialog.show();
				messageNewsItWebview.reload();
			}
		});
		// The error fragment is added and then hidden in separate transactions, so it starts
		// invisible in the container and is revealed by onReceivedError.
		getSupportFragmentManager().beginTransaction().add(R.id.container, webErrorFragment, "webErrorFragment").commit();
		getSupportFragmentManager().beginTransaction().hide(webErrorFragment).commit();
	}
	/**
	 * 初始化WebView
	 */
	public void initWebView(){
		WebSettings ws = messageNewsItWebview.getSettings();
		ws.setAllowFileAccess(true);// 设置允许访问文件数据
		// Network images stay blocked during the first load and are unblocked in onPageFinished,
		// so the first page shows its text before images are fetched.
		ws.setBlockNetworkImage(true);
		ws.setBuiltInZoomControls(true);
		ws.setDefaultFontSize(18);// 设置默认字体大小
		ws.setDefaultTextEncodingName("utf-8");// 设置默认编码
		ws.setJavaScriptEnabled(true);
		ws.setSavePassword(false);
		ws.setSaveFormData(true);//设置保存表单数据
		ws.setLoadWithOverviewMode(true);
		ws.setSupportZoom(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		messageNewsItWebview.setInitialScale(39);// 设置页面初始缩放大小
		// The client is installed before loadUrl, so the first load already reports to its
		// callbacks.
		messageNewsItWebview.setWebViewClient(new MessageWebViewClient());
		
		if(!url.equals("") && url!= null ){
			messageNewsItWebview.loadUrl(url);
		}
	}

	class MessageWebViewClient extends WebViewClient{
		
		/**
		 * error records whether onReceivedError fired since the last check; count counts finished
		 * loads.
		 */
		boolean error = false;
		int count = 0;//每完成两次页面加载检查一次,未出错则隐藏出错页面
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			messageNewsItWebview.getSettings().setBlockNetworkImage(false);
			mProgressBar.setVisibility(View.GONE);
			
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			
			count++;
			// On every second finished load the fragment is hidden unless an error arrived in
			// between, and the flag is then cleared for the next pair. For example, finish 1 does
			// nothing; if an error arrives before finish 2, the fragment stays visible and error
			// resets, so finish 4 can hide it after a clean reload.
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
			// tel: links never load in the page. The confirmation dialog opens, and a statistics
			// event named after the stored university name is recorded at once, before the user
			// decides.
			if(isMobileNO(url)){
				pop_login_view(url, 1);
				String universityName = Utility.getPrefString(getApplicationContext(), "universityName");
				String statName = universityName + "_dial_telephone";
				StatService.onEvent(MessageNewsWebView.this, statName, "pass",1);
				return true;
			}else{
				// Any other link is loaded into this same WebView instead of being handed to
				// another app.
				view.loadUrl(url);
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
		
	}
	/**
	 * 捕捉返回事件按钮 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history; only when there is none does it fall through to the
		// inherited handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && messageNewsItWebview.canGoBack()) { //表示按返回键
	        messageNewsItWebview.goBack();   //后退
	        return true;    //已处理
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 停止帧动画
	 */
	public void stopProgressBarAnimation(){
		img_webview_load.setVisibility(View.GONE);
	}
	/**
	 * 开始帧动画
	 */
	public void startProgressBarAnimation(){
		img_webview_load.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 匹配手机号码
	 */
	public boolean isMobileNO(String url){
		// Any url starting with tel: counts, whatever follows the prefix.
		if(url.startsWith("tel:")){
			
			return true;
		}
		return false;
	}
	
	/**
	 * 得到电话
	 */
	public String getPhone(String url){
		Uri uri = Uri.parse(url);
		// Uri.parse yields the part after the scheme, so "tel:12345" gives "12345". Otherwise the
		// text after the first "tel:" is used.
		if("tel".equalsIgnoreCase(uri.getScheme()) && uri.getSchemeSpecificPart() != null){
			return uri.getSchemeSpecificPart();
		}
		String phone = url.split("tel:")[1];
		return phone;
	}
	
	public void pop_login_view(final String url,int index){
		
		
		//用LayoutInflater来获取layout xml文件  
		View v = getLayoutInflater().inflate(R.layout.dialog_phone, null);   
		//通过findViewById来获取控件，如果是setContentView那么就是获取XML的控件  
		TextView dialog_dial_phone = (TextView) v.findViewById(R.id.dialog_dial_phone);
		Button dialog_left_btn = (Button)v.findViewById(R.id.dialog_left_btn);
		Button dialog_right_btn = (Button)v.findViewById(R.id.dialog_right_btn);
		
		
		// Outside touches are disabled below, so only the two buttons close the dialog.
		final Dialog phoneDialog = new MyDialog(this,R.style.myDialogStyle,v);  
		phoneDialog.setCanceledOnTouchOutside(false);
		phoneDialog.show();
		final String phone = getPhone(url);
		dialog_dial_phone.setText("您是否需要拨打 "+phone+" 吗？" );
		 //给按钮绑定事件   
		 dialog_left_btn.setOnClickListener(new View.OnClickListener() {  
			  @Override  
			  public void onClick(View arg0) {
				  // The number is rebuilt into a tel: Uri with Uri.fromParts and passed to the
				  // CALL action, which places the call directly rather than opening the dialer.
				  Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", phone, null)); 
				  startActivity(phoneIntent);
				  
				  if(phoneDialog!=null&&phoneDialog.isShowing()){
						phoneDialog.cancel();
				  }
			  }  
		 });
		 
		 // The right button only dismisses the dialog.
		 dialog_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(phoneDialog!=null&&phoneDialog.isShowing()){
					phoneDialog.cancel();
				}
			}
		});
	}
}
