/*
 * Closes the screen on a rightward swipe begun at the left edge, checking touches before any view
 * sees them; fromEdge and downX carry one gesture from ACTION_DOWN to the UP or CANCEL that clears
 * it.
 */
package com.pelralor.swipeback;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * 从屏幕左边缘向右滑过屏幕宽度的三分之一时关闭当前界面，其余触摸照常分发。
 */
public class SwipeBackActivity extends FragmentActivity {
	// 起点须在屏幕左侧十分之一以内
	private static final float EDGE_RATIO = 0.1f;
	// 向右滑过屏幕宽度的三分之一才关闭
	private static final float DISTANCE_RATIO = 1 / 3f;

	private boolean fromEdge = false;
	private float downX;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int width = getResources().getDisplayMetrics().widthPixels;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			fromEdge = downX < width * EDGE_RATIO;
			break;

		case MotionEvent.ACTION_UP:
			// On a 1080-pixel-wide screen, a press at x=80 is armed because it is below 108, and a
			// lift at x=500 has moved 420 pixels, more than 360, so the screen closes.
			if (fromEdge && ev.getX() - downX > width * DISTANCE_RATIO) {
				fromEdge = false;
				// 取消子视图的按下状态，避免抬起时触发点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(ev);
				finish();
				return true;
			}
			fromEdge = false;
			break;

		case MotionEvent.ACTION_CANCEL:
			fromEdge = false;
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
