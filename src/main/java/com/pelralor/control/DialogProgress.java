/*
 * Shows a modal loading dialog built from the dialog_notification layout, with a tip text and a
 * spinning image. The constructors inflate the view, wrap it in a MyDialog and load a rotate
 * animation with a linear interpolator. show() attaches that animation to the image before showing
 * the dialog. cancel() detaches it and closes the dialog only if it is showing. Touching outside
 * does not close it.
 */
package com.pelralor.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;

public class DialogProgress {

	View v;
	TextView toast_txt;
	RelativeLayout loading_image_relate;
	ImageView progressbar_uploading;
	Animation rotateAnim;

	Activity mActivity;
	Context mContext;
	Dialog dialog;

	public DialogProgress(Activity activity) {

		mActivity = activity;

		v = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_notification, null);
		// Alpha 245 of 255 leaves the background almost opaque. The layout's root must have a
		// background, or getBackground returns null here.
		v.getBackground().setAlpha(245);

		loading_image_relate = (RelativeLayout) v
				.findViewById(R.id.loading_image_relate);
		toast_txt = (TextView) v.findViewById(R.id.loading_tip);
		progressbar_uploading = (ImageView) v.findViewById(R.id.loading_image);
		
		// MyDialog only calls setContentView with v in onCreate, so the view is attached on first
		// show.
		dialog = new MyDialog(mActivity, R.style.myDialogStyle, v);
		dialog.setCanceledOnTouchOutside(false);

		rotateAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
		// 锁定动画的旋转速度为线性旋转（匀速旋转）
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnim.setInterpolator(lin);

	}

	/**
	 * Builds the same dialog as the one-argument constructor, then sets the initial tip text.
	 */
	public DialogProgress(Activity activity, String content) {

		mActivity = activity;
		v = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_notification, null);
		v.getBackground().setAlpha(245);

		loading_image_relate = (RelativeLayout) v
				.findViewById(R.id.loading_image_relate);

		toast_txt = (TextView) v.findViewById(R.id.loading_tip);
		progressbar_uploading = (ImageView) v.findViewById(R.id.loading_image);
		toast_txt.setText(content);

		dialog = new MyDialog(mActivity, R.style.myDialogStyle, v);
		dialog.setCanceledOnTouchOutside(false);

		rotateAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
		// 锁定动画的旋转速度为线性旋转（匀速旋转）
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnim.setInterpolator(lin);
	}
	
	/**
	 * Replaces the tip text; this works before or while the dialog is showing.
	 */
	public void setText(String content){
		
		toast_txt.setText(content);
	}

	// 隐藏画面
	public void hideProgressBar(boolean hide) {
		// Hides or shows the container around the spinning image, leaving the tip text in place.
		if (hide)
			loading_image_relate.setVisibility(View.GONE);
		else
			loading_image_relate.setVisibility(View.VISIBLE);
	}

	// 停止旋转动画
	public void stopProgressBarAnimation() {
		// Both calls act on the shared rotateAnim object, which is also the animation attached by
		// show().
		rotateAnim.cancel();
	}

	// 启动旋转动画
	public void startProgressBarAnimation() {
		rotateAnim.start();
	}

	public void cancel() {
		// Guarded so that calling cancel on a dialog that was never shown or is already closed
		// does nothing.
		if (dialog.isShowing()) {
			progressbar_uploading.clearAnimation();
			dialog.cancel();
		}
	}

	public void show() {
		// The animation is attached before the dialog is shown, so the image is already spinning
		// on first display.
		progressbar_uploading.startAnimation(rotateAnim);
		dialog.show();
	}
}
