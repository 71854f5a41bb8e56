/*
 * Opens AboutIXiaoyuan under CampusServerRule.none() and checks that its guide, including the go
 * button and the image scroll, is on screen inside setting_container, and that clicking go
 * finishes the activity.
 */
package com.pelralor.li.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ixrazo.nis.njust.R;
import com.pelralor.testsupport.CampusServerRule;

@RunWith(RobolectricTestRunner.class)
public class AboutIXiaoyuanTest {
	@Rule
	public CampusServerRule server = CampusServerRule.none();

	@Test
	public void showsTheGuideAndItsGoClosesTheScreen() {
		AboutIXiaoyuan about = Robolectric.buildActivity(AboutIXiaoyuan.class).setup().get();
		ViewGroup container = (ViewGroup) about.findViewById(R.id.setting_container);
		View go = container.findViewById(R.id.guide_go);
		assertTrue(go.isShown());
		assertTrue(container.findViewById(R.id.guide_img_scroll).isShown());
		// Checked first, so the finish asserted below is known to come from the click.
		assertFalse(about.isFinishing());

		go.performClick();
		assertTrue(about.isFinishing());
	}
}
