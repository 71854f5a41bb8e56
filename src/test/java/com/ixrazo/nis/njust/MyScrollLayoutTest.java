/*
 * Flings the about screen's guide pager one page to the left through the activity's own touch
 * dispatch, then draws frames until the scroll ends and checks three things that must move
 * together: the text flipper's child, the pager's scroll offset and the second page indicator's
 * drawable.
 */
package com.ixrazo.nis.njust;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pelralor.li.activity.AboutIXiaoyuan;

@RunWith(RobolectricTestRunner.class)
public class MyScrollLayoutTest {

	@Test
	public void flingLeftMovesGuideToNextScreen() {
		Activity about = Robolectric.setupActivity(AboutIXiaoyuan.class);
		// Running pending main-thread work lets layout finish, so getWidth below gives the
		// laid-out width rather than 0.
		shadowOf(Looper.getMainLooper()).idle();
		MyScrollLayout pager = (MyScrollLayout) about.findViewById(R.id.guide_img_scroll);
		ViewFlipper text = (ViewFlipper) about.findViewById(R.id.guide_txt_flipper);
		int w = pager.getWidth();
		// The finger moves from 0.8 to 0.3 of the width, half a page leftward, across 60 ms in 20
		// ms steps.
		about.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 0.8f, 100, 0));
		about.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, w * 0.6f, 100, 0));
		about.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, w * 0.4f, 100, 0));
		about.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, w * 0.3f, 100, 0));
		// the phone draws a frame every 16 ms; the scroll advances as it draws
		View screen = about.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// Sixty 16 ms frames cover 960 ms; the assertions rely on the scroll ending within that
		// time at exactly one pager width.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(canvas);
		}
		assertEquals(1, text.getDisplayedChild());
		assertEquals(w, pager.getScrollX());
		ImageView secondPoint = (ImageView) about.findViewById(R.id.guide_page2);
		assertEquals(R.drawable.guide_point_2, shadowOf(secondPoint.getDrawable()).getCreatedFromResId());
	}
}
