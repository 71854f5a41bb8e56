/*
 * Stretches a header view by changing its layout height as the finger drags, applying only 0.35 of
 * the movement, and animates it back on release. On press, dispatchTouchEvent records the header
 * height and the list's measured and laid-out heights. It resizes the header on each move and
 * starts a Scroller on lift, and computeScroll then copies the Scroller's current y into the
 * header height. setViews must be called before touches arrive, since the press, move and lift
 * branches read the header view.
 */
package com.pelralor.li.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.ixrazo.nis.njust.R;

public class DampScrollView extends ScrollView {

    private static final float SCROLL_RATIO = 0.35f; // 阻尼系数
    private static final int DURATION = 500; // 松手后回跳的动画时间
    private View top;
    private View list;
    /**
     * Smallest header height in pixels: the two name margins plus 24 dp scaled by screen density,
     * computed once in the constructor.
     */
    private int nameTxtMargin;
    private View nameTxt;
    /**
     * Finger y at drag start; -1 means no start is recorded, so the next move uses its own y as
     * the start.
     */
    private float mStartY = -1;
    private int mStartHeight;
    private int mListMeasuredHeight;
    private int mListVisbleHeight;
    private Scroller mScroller;

    public DampScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        nameTxtMargin = (int) ((getResources().getDimensionPixelSize(
                R.dimen.margin_bottom_name) + getResources()
                .getDimensionPixelSize(R.dimen.margin_top_name)) + 24
                * getResources().getDisplayMetrics().density);
    }

    public void setViews(View bgImg, View avatarImg, View nameTxt) {
        this.top = bgImg;
        this.list = avatarImg;
        this.nameTxt = nameTxt;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 回弹动画未结束时，直接交给 onTouchEvent 处理
        if (!mScroller.isFinished()) {
            // While the release animation writes heights, touches bypass the resize logic and go
            // to the scroll view's own handling instead of its children.
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 初始y坐标
                mStartY = ev.getY();
                // top 视图的高度
                mStartHeight = this.top.getHeight();
                mListMeasuredHeight = list.getMeasuredHeight();
                mListVisbleHeight = list.getHeight();
                Log.e("case MotionEvent.ACTION_DOWN:", mListMeasuredHeight
                        + "  " + mListVisbleHeight);
                break;
            case MotionEvent.ACTION_UP:
                // Header taller than at press: animate back by the negative difference, e.g. 300
                // at press and 380 now gives dy -80.
                if (mStartHeight < this.top.getHeight()) {
                    mScroller.startScroll(this.top.getLeft(),
                            this.top.getBottom(), 0, mStartHeight
                                    - this.top.getHeight(), DURATION);
                } else {
                    // Header shrank: with 300 at press, 200 now, measured 500 and visible 450,
                    // upHeight 100 exceeds max 50, so the header animates 50 back. A smaller
                    // shrink keeps the size and leaves mStartY unreset.
                    int upHeight = mStartHeight - this.top.getHeight();
                    int max = mListMeasuredHeight - mListVisbleHeight;
                    if (upHeight < max) {
                        break;
                    } else {
                        mScroller.startScroll(this.top.getLeft(),
                                this.top.getBottom(), 0, upHeight - max,
                                DURATION);
                    }
                }
                invalidate();

                // 重置起始y坐标
                mStartY = -1;

                break;
            case MotionEvent.ACTION_MOVE:
                // 如果首次按下要做NULL判断
                if (mStartY == -1) {
                    mStartY = ev.getY();
                }
                // New height is press height plus 0.35 of finger travel: 300 with a 100 px drag
                // gives 335, and any result at or below nameTxtMargin is pinned there.
                if (mStartHeight
                        + (ev.getY() - mStartY)
                        * DampScrollView.SCROLL_RATIO <= nameTxtMargin) {
                    ViewGroup.LayoutParams params = this.top.getLayoutParams();
                    params.height = nameTxtMargin;
                    this.top.setLayoutParams(params);
                } else {
                    // 滑动后view的高度  top.height + (y1-y) * 阻尼系数
                    Log.e("case MotionEvent.ACTION_MOVE:", list.getHeight() + "");

                    ViewGroup.LayoutParams params = this.top.getLayoutParams();
                    params.height = (int) (mStartHeight + (ev.getY() - mStartY)
                            * DampScrollView.SCROLL_RATIO);
                    this.top.setLayoutParams(params);
                }
                break;
        }

        return super.dispatchTouchEvent(ev);

    }

    /**
     * 重写这个方法实现缓慢回弹
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // The scroll starts at the header's bottom with only a vertical delta, so currY is
            // used directly as the height; invalidate keeps computeScroll running each frame until
            // the Scroller finishes.
            int currY = mScroller.getCurrY();
            invalidate();
            ViewGroup.LayoutParams params = this.top.getLayoutParams();
            params.height = currY;
            top.setLayoutParams(params);
        }
    }

}
