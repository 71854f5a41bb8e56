/*
 * Shows the login form for the selected university and restores the saved student number and
 * password when they were stored for that same university. A click on login passes the typed
 * credentials to LoginCommunication, flips the university icon with a 3D animation and logs a
 * statistics event; the result comes back later through an AsyncTaskListener. On "success" the
 * credentials and course flags are saved to preferences, push tags are set and the activity
 * finishes. When the answer asks for a captcha, a CaptchaDialog collects it and the login is
 * retried with it. Any other answer is shown as a toast.
 */
package com.pelralor.li.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaPush;
import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.MyApplication;
import com.ixrazo.nis.njust.R;
import com.pelralor.flipAnimation.DisplayNextView;
import com.pelralor.flipAnimation.Flip3dAnimation;
import com.pelralor.li.dialog.CaptchaDialog;
import com.pelralor.li.dialog.DialogListener;
import com.pelralor.li.model.StudentInfo;
import com.pelralor.li.net.AsyncTaskListener;
import com.pelralor.li.net.LoginCommunication;
import com.pelralor.li.preference.StudentInfoPrefUtil;
import com.pelralor.li.utility.Utility;
import com.pelralor.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;

public class LoginActivity extends SwipeBackActivity implements View.OnClickListener{ 
	/**
	 * 获取一些基本变量
	 */
	private Context context;
	/**
	 * Shared HTTP client taken from the application object; the login requests and the captcha
	 * dialog are all given this same client object.
	 */
	private HttpClient client;
	
	/**
	 * 和登录相关的UI
	 */
	private TextView user_name;
    private TextView password;
    private Button login;
    
    /**
     * 翻转动画涉及的两张图片
     */
    ImageView university_img;
    ImageView user_header_img;
    TextView university_name;

    /**
     * 翻转图片的标志
     */
    boolean isFirstImage = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_activity_login);
		init();
	}

	private void init() {
		/**
		 * 获取基本变量
		 */
		context = this.getApplicationContext();
		client = ((MyApplication)this.getApplication()).getHttpClient();
		
		/**
		 * 设置页面UI
		 */
		Utility.setTitle(this, "登录");
		Utility.enableBack(this);
		
		university_img = (ImageView)findViewById(R.id.university_img);
		user_header_img = (ImageView)findViewById(R.id.user_header_img);
		university_name = (TextView)findViewById(R.id.university_name);
		user_name = (TextView) findViewById(R.id.user_name);
        password = (TextView) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);
        // The avatar view starts hidden, so only the university icon is visible before the first
        // login click.
        user_header_img.setVisibility(View.GONE);
        
        /**
         * 初始化学校的图标和学校的名字
         */
        int universityID = Utility.getPrefInt(this, "universityId");
        String universityName = Utility.getPrefString(this, "universityName");
        // The icon is looked up by resource name, "s" followed by the university id; for example,
        // id 3 gives drawable "s3".
        int universityIconResId = Utility.getResIdByName(this, "drawable", "s"+universityID);
        
        university_img.setImageResource(universityIconResId);
        university_name.setText(universityName);
        
        /**
         * 添加事件
         */
        user_name.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
        login.setOnClickListener(this);
        login.setEnabled(false);
        
        /**
         * 如果记录下来的 “belong-university-id” 和 “universityID” 不相等，则不显示上次账户、密码
         */
        if(Utility.getPrefInt(context, "belongUniversityID") == universityID) {
			user_name.setText(Utility.getPrefString(context, "studentNumber"));
			password.setText(Utility.getPrefString(context, "password"));
        }
        
	}

	@Override
	public void onClick(View v) {

		// Text is read once per click into finals, so the values saved on success are exactly the
		// ones sent, even if the fields are edited while the request runs.
		final String userName = user_name.getText().toString();
		final String passWord = password.getText().toString();

		// A new LoginCommunication is created for every click, and its listener is set before
		// start is called so it is in place when the result arrives.
		final LoginCommunication communication = new LoginCommunication(this, client);
		communication.setListener(new AsyncTaskListener() {
			
			@Override
			public void onResult(String result) {
				// The result string chooses one of three paths: "success", the captcha-required
				// message, or any other text, which is treated as an error message and shown to
				// the user.
				if(result.equals("success")) {
					Utility.showShortToast(context, "下载课表成功");
					Utility.setPrefBoolean(context, "hasCourseFlag", true);
					Utility.setPrefBoolean(context, "fillCourseFlag", false);
					Utility.setPrefString(context, "studentNumber", userName);
					Utility.setPrefString(context, "password", passWord);
					Utility.setPrefBoolean(context, "justDownloadCourse",true);
					
					//获取学生数据的准备
					StudentInfo studentInfo = StudentInfoPrefUtil.retrieveStudentInfo(context);
					
					//向frontia发送信息
					FrontiaPush mPush = Frontia.getPush();
					mPush.start();
					// Example: universityName "A", academy "B" and versionCode "12" give the tags
					// "v4_A", "v4_A_B" and "v12".
					List<String> tags = new ArrayList<String>();
					String universityName = Utility.getPrefString(context, "universityName");
					tags.add("v4_"+universityName);
					tags.add("v4_"+universityName+"_"+studentInfo.getAcademy());
					tags.add("v"+Utility.getPrefString(context, "versionCode"));
					mPush.setTags(tags);
					
					/**
					 * 修改一下绑定信息
					 */
					Utility.setPrefInt(context, "belongUniversityID", 
							Utility.getPrefInt(context, "universityId"));
					finish();
				}else if(result.equals("需要验证码")) {
					showCaptchaDialog();
				}else {
					Utility.showShortToast(context, result);
				}
			}
		});
		Log.e("",userName);
		communication.start(userName, passWord);
		

	     // The flip runs on every click, whatever the login outcome. The first click rotates
	     // university_img from 0 to 90 degrees. The next click rotates user_header_img from 0 to
	     // -90 degrees, and the two keep alternating.
	     if(isFirstImage){  
	        applyRotation(university_img, user_header_img,0, 90, isFirstImage); 
	        isFirstImage = !isFirstImage;
	     }else{  
	        applyRotation(university_img, user_header_img,0, -90, isFirstImage);  
	        isFirstImage = !isFirstImage;
         }  
	     StatService.onEvent(this, "login", "pass", 1);
	}

	// 当两个文本框都有内容时才改变Button的状态
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setLoginBtnState();
		}
	};

	/**
	 * Called after every edit of either field. Login is enabled only when both fields hold at
	 * least one character, and whitespace counts as content.
	 */
	protected void setLoginBtnState() {
		if (user_name.getText().toString().equals("") || password.getText().toString().equals("")) {
			login.setEnabled(false);
		}else {
			login.setEnabled(true);
		}
	}
	
	/**
	 * 显示验证码对话框
	 */
	public void showCaptchaDialog() {
		final CaptchaDialog dialog = new CaptchaDialog(this, client);
		// The captcha image URL is read from preferences. If it is empty, no dialog is shown and
		// the user only gets a toast.
		String captchaImgURL = Utility.getPrefString(this,"captchaImgURL","");
		if(captchaImgURL.equals("")) {
			Utility.showShortToast(this, "获取验证码失败,请稍后重试");
		} else {
			dialog.setCaptchaImgURL(captchaImgURL);
			dialog.setListener(new DialogListener() {
				
				@Override
				public void onPositiveBtnClick(Dialog dialog) {
					// The captcha and the current field values are read when the positive button
					// is pressed, so edits made while the dialog was open are included in the
					// retry.
					String captcha = ((CaptchaDialog)dialog).getCaptcha();
					final String userName = user_name.getText().toString();
					final String passwordStr = password.getText().toString();
					/**
					 * 认证验证码是否正确
					 */
					final LoginCommunication communication = new LoginCommunication(LoginActivity.this, client);
					communication.setListener(new AsyncTaskListener() {
						
						@Override
						public void onResult(String result) {
							if(result.equals("success")) {
								Utility.showShortToast(context, "下载课表成功");
								Utility.setPrefBoolean(context, "fillCourseFlag", false);
								Utility.setPrefString(context, "studentNumber", userName);
								Utility.setPrefString(context, "password", passwordStr);
								Utility.setPrefBoolean(context, "justDownloadCourse",true);
								StudentInfo studentInfo = StudentInfoPrefUtil.retrieveStudentInfo(context);
								FrontiaPush mPush = Frontia.getPush();
								mPush.start();
								List<String> tags = new ArrayList<String>();
								String universityName = Utility.getPrefString(context, "universityName");
								tags.add("v4_"+universityName);
								tags.add("v4_"+universityName+"_"+studentInfo.getAcademy());
								tags.add("v"+Utility.getPrefString(context, "versionCode"));
								mPush.setTags(tags);
								Utility.setPrefInt(context, "belongUniversityID", 
										Utility.getPrefInt(context, "universityId"));
								finish();
							}else if(result.equals("需要验证码")) {
								// If a captcha is asked for again, a fresh dialog is opened, so
								// wrong entries keep cycling through this method until success or
								// another error.
								showCaptchaDialog();
							}else {
								Utility.showShortToast(context, result);
							}
						}
					});
					// The retry uses the three-argument start, which also passes the captcha text.
					communication.start(userName, passwordStr,captcha);
				}
				
				@Override
				public void onNegativeBtnClick(Dialog dialog) {
					
				}
			});
			dialog.show();
		}
	}
	
	
	private void applyRotation(ImageView imageView1, ImageView imageView2,float start, float end, boolean isFirstImage) {  
		// 计算中心点  
	    final float centerX = imageView1.getWidth() / 2.0f;  
	    final float centerY = imageView1.getHeight() / 2.0f;  

	    // 创建3D旋转动画  
	    final Flip3dAnimation rotation =new Flip3dAnimation(start, end, centerX, centerY);  
	    // 700 ms with accelerating speed; setFillAfter keeps the end angle once the animation
	    // stops.
	    rotation.setDuration(700);  
	    rotation.setFillAfter(true);  
	    rotation.setInterpolator(new AccelerateInterpolator());  
	    // DisplayNextView receives the animation's callbacks along with the current flag and both
	    // views.
	    rotation.setAnimationListener(new DisplayNextView(isFirstImage,  
	            imageView1, imageView2));  


	    // The flag also picks which view runs the animation: university_img when true,
	    // user_header_img when false.
	    if (isFirstImage) {  
	        imageView1.startAnimation(rotation);  
	    } else {  
	    
	        imageView2.startAnimation(rotation);  
	    }  
	}  

	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Statistics paging is paired with onResume below.
	    StatService.onPause(this);
	}
	 
	@Override
	protected void onResume() {
	    super.onResume();
	    StatService.onResume(this);
	}
}
