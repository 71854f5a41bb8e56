/*
 * A pager-like ViewGroup: each child is measured to the layout's full size, and the children are
 * laid side by side, so screen i starts at x = i * width. During a drag, touch moves scroll the
 * content directly. On release, the velocity or the position picks a target screen, and
 * snapToScreen animates there with the Scroller, which computeScroll advances frame by frame.
 * mCurScreen changes as soon as a snap starts. The listener hears next or previous at that moment,
 * and onSrcollFinish once the animation ends.
 */
package com.ixrazo.nis.njust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏滑动：子视图各占一屏并排摆放，拖动或快速滑动后停到前一屏或后一屏。
 */
public class MyScrollLayout extends ViewGroup {

	/**
	 * Drives the snap animation; it only moves forward when computeScroll is called.
	 */
	private Scroller mScroller;
	/**
	 * Created on the first touch event and recycled on up or cancel, so one tracker covers exactly
	 * one gesture.
	 */
	private VelocityTracker mVelocityTracker;
	// 当前屏下标
	private int mCurScreen = 0;
	// 滑动速度临界值
	private static final int SNAP_VELOCITY = 600;
	/**
	 * Platform touch slop in pixels; horizontal motion beyond it makes onInterceptTouchEvent take
	 * the gesture away from the children.
	 */
	private int mTouchSlop;
	/**
	 * Last x position seen. Interception and touch handling both use it, so the drag delta
	 * continues from where interception began.
	 */
	private float mLastMotionX;
	// 正在滚向某一屏，滚动结束时回调 onSrcollFinish
	private boolean mSnapping = false;

	private OnSrcollLayoutListener onSrcollLayoutListener;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 每个子视图占满一屏
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the current screen aligned after a resize; for example, screen 2 at a new width of
		// 480 scrolls to 960.
		scrollTo(mCurScreen * w, 0);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation is over. The mSnapping flag then
		// lets the finish callback fire only once per snap.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mSnapping) {
			mSnapping = false;
			if (onSrcollLayoutListener != null) {
				onSrcollLayoutListener.onSrcollFinish(mCurScreen, getChildCount());
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过临界点时由本布局接管
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				return true;
			}
			break;
		}
		// Vertical moves and small moves return false, so the children keep receiving the events.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running snap, so the finger takes over from the current scroll
			// position.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			// The delta is positive when the finger moves left, which scrolls the content toward
			// later screens.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 不超出第一屏和最后一屏
			int maxScrollX = (getChildCount() - 1) * getWidth();
			// Clamp example: 3 children at width 480 give a maximum of 960, so a drag that would
			// reach 1000 stops at 960, and one that would reach -20 stops at 0.
			int newScrollX = Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX));
			scrollTo(newScrollX, 0);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give the velocity in pixels per second, which is what SNAP_VELOCITY is
			// compared against.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moved right. A fling only changes screen if a
			// screen exists in that direction; otherwise the position decides.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				// 向右快速滑动，回到前一屏
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				// 向左快速滑动，进入后一屏
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	/**
	 * 停到离当前位置最近的一屏（拖过半屏即换屏）
	 */
	private void snapToDestination() {
		int screenWidth = getWidth();
		// Rounds to the nearest screen: at width 480, scrollX 700 gives (700 + 240) / 480 = 1,
		// while scrollX 730 gives 2. At zero width, before layout, the current screen is kept.
		int destScreen = screenWidth == 0 ? mCurScreen : (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	private void snapToScreen(int whichScreen) {
		// Clamped to valid indexes, so callers may pass values out of range.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (onSrcollLayoutListener != null) {
			if (whichScreen > mCurScreen) {
				onSrcollLayoutListener.onSrcollNext();
			} else if (whichScreen < mCurScreen) {
				onSrcollLayoutListener.onSrcollPrevious();
			}
		}
		mCurScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is twice the distance in milliseconds; for example, 240 px takes 480 ms. A
		// delta of zero still starts a zero-length scroll.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		// Set after the scroll starts, so computeScroll reports completion for this snap.
		mSnapping = true;
		invalidate();
	}

	public void setOnSrcollLayoutListener(OnSrcollLayoutListener onSrcollLayoutListener) {
		this.onSrcollLayoutListener = onSrcollLayoutListener;
	}
}
