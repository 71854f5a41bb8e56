/*
 * Checks that a right swipe on FeedbackActivity closes the screen only when it starts at the left
 * edge and runs far enough. Each swipe is sent to dispatchTouchEvent as a down, a midpoint move
 * and an up event at y = 300.
 */
package com.pelralor.swipeback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pelralor.li.activity.FeedbackActivity;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackActivityTest {

	@Test
	public void rightSwipeFromLeftEdgeClosesScreen() {
		Activity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		int w = feedback.getResources().getDisplayMetrics().widthPixels;
		// Both swipes here must leave the screen open. One starts at the edge but stops at a fifth
		// of the width, and one runs nearly the whole width but starts a third of the way in. With
		// w = 480 these are 2→96 and 160→478; the closing swipe is 2→288.
		swipe(feedback, 2, w / 5);
		swipe(feedback, w / 3, w - 2);
		assertFalse(feedback.isFinishing());
		swipe(feedback, 2, w * 3 / 5);
		assertTrue(feedback.isFinishing());
	}

	private static void swipe(Activity activity, float fromX, float toX) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}
}
