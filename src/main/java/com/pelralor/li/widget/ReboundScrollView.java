/*
 * A ScrollView whose first child follows vertical drags at a damped rate and slides back with an
 * animation when released past the top or bottom of its content. dispatchTouchEvent runs
 * handleTouchEvent before normal dispatch. On move it lays the child out directly from the drag
 * distance, and on release it calls rebound.
 */
package com.pelralor.li.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 可以反弹的ScrollView
 *
 */
public class ReboundScrollView extends ScrollView {
	// 设置动画持续时间
	private static final int DURATION = 2000;
	// 设置滑动阻尼系数
	private static final float SCROLL_RATIO = 0.35f;
	// 设置滑动距离限定系数
	private static final float LIMIT_RATIO = 0.5f;

	// 唯一的子元素引用
	private View child;
	// 手指点击屏幕时的坐标Y
	private float downY;
	// 滑动距离
	private float deltaY;
	// 子元素初始坐标Y
	private int originalTop;

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers run before this line, so the listener is set; it returns false, which
		// leaves long presses unconsumed.
		setOnLongClickListener(longClickListener);
	}

	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			Log.e("onLongClick(View v)", "");
			return false;
		}
	};

	@Override
	protected void onFinishInflate() {
		// 当View中所有的子控件均被映射成xml后触发
		// 获取子View
		if (getChildCount() > 0) {
			child = getChildAt(0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 对View进行手指触摸事件的处理
		handleTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 处理手指触摸事件
	 *
	 * @param ev
	 */
	private void handleTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN :
				// 手指按下屏幕时响应的事件
				// 获取按下时Y轴坐标
				downY = ev.getY();
				deltaY = 0;
				// 获取到初始化时的top值
				originalTop = child.getTop();
				break;
			case MotionEvent.ACTION_MOVE :
				// 手指在屏幕上滑动时移动相应View位置实现跟随
				deltaY = ev.getY() - downY;
				// Finger travel is damped, so 200 px down moves the child 70 px.
				deltaY = deltaY * SCROLL_RATIO;
				if (!scrollReachLimit(deltaY)) {
					child.layout(child.getLeft(), (int) (originalTop + deltaY),
							child.getRight(), (int) (originalTop + deltaY +
							child.getMeasuredHeight()));
				}
				break;
			case MotionEvent.ACTION_UP :
				// 手指抬起时，View会回弹回初始位置
				if (deltaY > 0) {
					// 处理超出最上方的回弹
					rebound(0);
				} else if (deltaY < -(child.getMeasuredHeight() - getHeight())) {
					// 处理超出最下方的回弹
					rebound(-(child.getMeasuredHeight() - getHeight()));
				}
				break;
			default :
				break;
		}
		// ScrollView's own onTouchEvent also gets every event here.
		super.onTouchEvent(ev);
	}

	/**
	 * 回弹动画
	 *
	 * @param toY
	 *            回弹的终点Y坐标
	 */
	private void rebound(int toY) {
		Log.e("Before translate", child.getTop() + "  " + child.getBottom());
		Log.e("", getTop() + "  " + getBottom()
		      + "  " + getHeight() + "  " + getMeasuredHeight());
		// 偏移量相对 toY 处的新布局：从原来的位置移回 toY
		TranslateAnimation translate = new TranslateAnimation(0, 0,
				child.getTop() - toY, 0);
		Log.e("After translate", child.getTop() + "  " + child.getBottom());
		translate.setDuration(DURATION);
		child.startAnimation(translate);
		// The layout changes right after the animation starts. With a top of 120 and toY 0, the
		// child sits at 0 but is drawn from 120 px down and eases up over 2000 ms.
		child.layout(child.getLeft(), toY, child.getRight(),
				child.getMeasuredHeight() + toY);
		Log.e("After layout", child.getTop() + "  " + child.getBottom());
	}

	/**
	 * 判断滑动距离是否到达规定限制
	 *
	 * @param distance
	 *            滑动距离
	 * @return 到达限制返回true，否则返回false
	 */
	private boolean scrollReachLimit(float distance) {
		// The limit is half the view height downward, and upward it is half the view height past
		// the content's bottom end. A view of 1000 and a child of 3000 allow from -2500 to 500.
		if (distance > getHeight() * LIMIT_RATIO
				|| distance < -(getHeight() * LIMIT_RATIO
				+ child.getMeasuredHeight() - getHeight())) {
			return true;
		}
		return false;
	}

}
