/*
 * The second half of a two-stage card flip. Attached as the listener of the first rotation, it
 * waits for that rotation to end, then hides the turned image, shows the other one and starts a
 * 500 ms decelerating rotation back to 0 degrees. Only onAnimationEnd does anything; start and
 * repeat are ignored.
 */
package com.pelralor.flipAnimation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * 前四分之一圈转完后，换另一张图显示，并从 ±90 度转回 0 度。
 * isFirstImage 为 true 时 image1 转出、image2 转入，否则相反。
 */
public class DisplayNextView implements Animation.AnimationListener {
	private final boolean isFirstImage;
	private final ImageView image1;
	private final ImageView image2;

	public DisplayNextView(boolean isFirstImage, ImageView image1, ImageView image2) {
		this.isFirstImage = isFirstImage;
		this.image1 = image1;
		this.image2 = image2;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// 在下一帧交换，避免在动画回调中直接开始新动画
		image1.post(new Runnable() {
			@Override
			public void run() {
				swapViews();
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	private void swapViews() {
		// The fields are final, so one instance always swaps in the same direction; flipping back
		// needs a new listener with isFirstImage inverted.
		ImageView turned = isFirstImage ? image1 : image2;
		ImageView next = isFirstImage ? image2 : image1;
		// 转入的图片可能尚未布局，用转出图片的中心
		float centerX = turned.getWidth() / 2.0f;
		float centerY = turned.getHeight() / 2.0f;

		turned.clearAnimation();
		turned.setVisibility(View.GONE);
		next.setVisibility(View.VISIBLE);

		// 转出到 90 度的从 -90 度转入，转出到 -90 度的从 90 度转入
		Flip3dAnimation rotation = new Flip3dAnimation(isFirstImage ? -90 : 90, 0, centerX, centerY);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		next.startAnimation(rotation);
	}
}
