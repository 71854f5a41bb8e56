/*
 * Launch screen. On create it records the app version, makes sure a device serial exists, then
 * plays the splash animation. When the animation ends, it opens either school selection or the
 * home screen and finishes itself. Which screen comes next depends on whether a university id is
 * stored in preferences.
 */
package com.pelralor.li.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.animation.Animation;

import com.ixrazo.nis.njust.R;
import com.pelralor.li.utility.Constant;
import com.pelralor.li.utility.Utility;
import com.pelralor.li.widget.SplashView;

import java.util.UUID;

/**
 * 启动页：播放启动动画，保存版本信息，动画结束后进入选择学校或主界面。
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_activity_splash);

		saveVersion();
		// 本机序列号：首次启动时生成，之后一直沿用，请求中作为 serialNumber 发给服务器
		if (Utility.getPrefString(this, Constant.PK.SERIAL_NUM).equals("")) {
			Utility.setPrefString(this, Constant.PK.SERIAL_NUM, UUID.randomUUID().toString());
		}

		SplashView splashView = (SplashView) findViewById(R.id.splash);
		// setBitmap 和 setListener 须在 start 之前
		splashView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.splash));
		splashView.setListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startNext();
			}
		});
		splashView.start();
	}

	/**
	 * 版本名和版本号存入偏好设置，供初始化和检查更新时读取
	 */
	private void saveVersion() {
		try {
			// Flag 0 asks only for basic package info. If the lookup fails, the values stored
			// before stay as they were.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			Utility.setPrefString(this, Constant.PK.VERSION_NAME, info.versionName);
			Utility.setPrefInt(this, Constant.PK.VERSION_CODE, info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 尚未选择学校时进入选择学校界面，否则进入主界面
	 */
	private void startNext() {
		Intent intent;
		// getPrefInt defaults to 0, so a missing key is treated the same as no school chosen.
		if (Utility.getPrefInt(this, Constant.PK.UNIVERSITY_ID) == 0) {
			intent = new Intent(this, SelectSchoolActivity.class);
			// False tells the selection screen that it was opened at launch, not from settings.
			intent.putExtra(Constant.EK.FROM_SETTING_ACTIVITY, false);
		} else {
			intent = new Intent(this, HomeActivity.class);
		}
		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing Back on the next screen
		// does not return to it.
		finish();
	}
}
