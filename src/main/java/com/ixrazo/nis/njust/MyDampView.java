/*
 * A ScrollView that stretches a header ImageView when the content is pulled down at the top,
 * springs it back on release, and keeps scrolling after a fast upward release. dispatchTouchEvent
 * records the start point and image bounds and passes MOVE distances to doActionMove, which
 * resizes the image. On UP it hands velocity and distance to doActionUp, which starts the
 * Scroller, and computeScroll then applies each Scroller step. setImageView must be called before
 * the first touch, because every event reads imageView.
 */
package com.ixrazo.nis.njust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Scroller;

public class MyDampView extends ScrollView {

	private Scroller mScroller;
	// 按下后y轴的偏移
	private int top, bottom, mStartHeight;
	// 按下的坐标
	private float mStartY;
	// 滑动临界点
	private int mTouchSlop;
	// 当前坐标
	private float currentY;
	/**
	 * True while a MOVE may resize the image; doActionMove recomputes it on each move.
	 */
	private boolean DRAGFLAG = false;


	// 最大拖动的长度
	private static final int LEN = 200;
	// 动画时长
	private static final int DURATION = 500;
	private static final int MAX_DY = 200;
	private static final float SCROLL_DELTA_RADIO = 1.3f;

	private static final int SNAP_VELOCITY = 600;
	private VelocityTracker mVelocityTracker;

	private enum State {
		UP, DOWN, NORMAL
	};
	// 界面状态
	private State state = State.NORMAL;
	// 下拉后朝上拉
	private boolean scrollerType;

	// 滚动类型 0代表不滚动,1代表回弹线,2代表回弹 原始位置
	private int SCROLLFLAG = 0;
	// 用于解决在底部事件冲突的问题，true代表当前为down事件，false代表不是
	private boolean DOWNFLAG = false;

	public MyDampView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MyDampView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyDampView(Context context) {
		this(context, null);
	}
	ImageView imageView;
	public void setImageView(ImageView imageView)
	{
		this.imageView=imageView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中。
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// Every event goes to the tracker so the velocity computed on UP covers the whole gesture;
		// the tracker is recycled on UP and obtained again on the next event.
		mVelocityTracker.addMovement(ev);
		
		currentY = ev.getY();
		int mheight=imageView.getTop();
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP: {
			// While an upward scroll animation is still running with the content scrolled, the
			// release is ignored so the animation is not restarted.
			if (!mScroller.isFinished() && this.getScrollY() > 0) {
				break;
			}
			// Units of 1000 give pixels per second, the unit SNAP_VELOCITY is compared in.
			mVelocityTracker.computeCurrentVelocity(1000);
			int	 velocityY = (int) mVelocityTracker.getYVelocity();  
			float deltaY = currentY - mStartY;				
			doActionUp(velocityY,(int) deltaY);
			// Makes the next MOVE recapture the start point and image bounds, so a new drag is
			// measured from where it begins.
			DOWNFLAG = true;
			if (this.getScrollY() == 0) {
				state = State.NORMAL;
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if (imageView.isShown()) {

				if (DOWNFLAG) {

					if (!mScroller.isFinished() && this.getScrollY() > 0) {
						break;
					} else {
						mStartY = ev.getY();
						top = imageView.getTop();
						bottom = imageView.getBottom();
						mStartHeight = imageView.getHeight();
						DOWNFLAG = false;
					}
				}
				float deltaY = currentY - mStartY;
				int abs_deltaY = (int) Math.abs(deltaY);

				// Movements within the system touch slop are ignored so taps do not resize the
				// image.
				if (abs_deltaY > mTouchSlop) {
					doActionMove(deltaY);
				}
				scrollerType = false;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (mScroller.isFinished() || this.getScrollY() <= 0) {

				mStartY = ev.getY();
				top = imageView.getTop();
				bottom = imageView.getBottom();
				mStartHeight = imageView.getHeight();
				DOWNFLAG = true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void doActionUp(int velocityY,int deltaY) {

		if (state == State.UP) {
			// Only a release faster than 600 px/s continues the scroll, by -deltaY*1.3 over 500
			// ms; e.g. a 200 px upward drag (deltaY -200) scrolls a further 260 px.
			if (Math.abs(velocityY)>SNAP_VELOCITY) {
				SCROLLFLAG = 2;
				deltaY = (int) (-deltaY * SCROLL_DELTA_RADIO);
				
				mScroller.startScroll(imageView.getLeft(), this.getScrollY(), 0, deltaY,
						DURATION);
			}
		} else if (state == State.DOWN) {
			SCROLLFLAG = 1;
			scrollerType = true;

			// With the image's top at 0 its bottom equals its height, so y runs from the stretched
			// height back to mStartHeight, e.g. 340 down to 300 over 500 ms.
			mScroller.startScroll(imageView.getLeft(), imageView.getBottom(), 0,
					mStartHeight - imageView.getHeight(), DURATION);
			postInvalidate();
		} else {
			SCROLLFLAG = 0;
		}

	}

	private void doActionMove(float deltaY) {		
		
		if (deltaY > 0 && state == State.NORMAL) {
			state = State.DOWN;
		} else if (deltaY < 0 && state == State.NORMAL) {
			state = State.UP;
		}

		// An upward drag that reaches scroll position 0 turns into a pull-down, and a pull-down
		// stops resizing once the content has scrolled.
		if (state == State.UP) {			
			DRAGFLAG = false;
			if (this.getScrollY() == 0) {
				state = State.DOWN;
				DRAGFLAG = true;
			}
		} else if (state == State.DOWN) {
			if (this.getScrollY() > 0) {				
				DRAGFLAG = false;
			} else {
				DRAGFLAG = true;
			}
		}
		if (DRAGFLAG) {
			int t = getScrollY(bottom, (currentY - mStartY));
			// The new height must stay between the image's original top and LEN pixels past its
			// current bottom.
			if (t >= top && t <= imageView.getBottom() + LEN) {
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.height = t;
				imageView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Overloads View.getScrollY() but does not read the scroll offset: it damps the finger
	 * distance by 2.5 and adds it to startY, e.g. startY 300 and dy 100 give 340.
	 */
	public int getScrollY(float startY, float dy) {
		int yy = (int) (startY + (dy / 2.5f));
		return yy;

	}

	// 布局过程中，进行一次刷新
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {			
			int y = mScroller.getCurrY();
			int x = mScroller.getCurrX();
			// Mode 1 sets the image height to the Scroller's y and restores mStartHeight once the
			// Scroller finishes or a new move clears scrollerType; mode 2 scrolls the content
			// while holding the image at mStartHeight.
			if (SCROLLFLAG == 1) {
				imageView.layout(0, 0, imageView.getWidth(), y);
				if (!mScroller.isFinished() && scrollerType) {
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					params.height = y;
					imageView.setLayoutParams(params);
				} else {
					resetImageView();
				}
			} else if (SCROLLFLAG == 2) {
				if (!mScroller.isFinished()) {
					scrollTo(x, y);
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					params.height = mStartHeight;
					imageView.setLayoutParams(params);					
					postInvalidate();
				}
			}
		}
	}

	private void resetImageView() {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = mStartHeight;
		imageView.setLayoutParams(params);
		postInvalidate();
	}
}
