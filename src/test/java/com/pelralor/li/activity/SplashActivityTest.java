/*
 * Checks where the splash screen leads after its timed delay: to school selection on a first run,
 * and to home once a school id is stored. Both tests go through runSplash, which advances two
 * seconds of virtual looper time so the delayed start fires without real waiting.
 */
package com.pelralor.li.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pelralor.li.utility.Constant;
import com.pelralor.li.utility.Utility;
import com.pelralor.testsupport.CampusServerRule;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Rule
	public CampusServerRule server = CampusServerRule.none();

	private final Context app = RuntimeEnvironment.getApplication();

	private SplashActivity splash;

	/** Plays the splash to its end; returns the screen it opens. */
	private Intent runSplash() {
		// The created activity is kept in splash so the tests can check that it finished.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// If the splash waits longer than these two seconds, nothing has been started yet and the
		// returned intent is null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartOpensSchoolSelectionAndStoresVersion() {
		Intent next = runSplash();

		assertEquals(SelectSchoolActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra(Constant.EK.FROM_SETTING_ACTIVITY));
		// Passing true as the default makes this check fail if the extra were absent, not just if
		// it were true.
		assertFalse(next.getBooleanExtra(Constant.EK.FROM_SETTING_ACTIVITY, true));
		assertTrue(splash.isFinishing());
		// On a first start the splash records the installed version name and code in preferences.
		assertEquals("4.1.3", Utility.getPrefString(app, Constant.PK.VERSION_NAME));
		assertEquals(20, Utility.getPrefInt(app, Constant.PK.VERSION_CODE));
	}

	@Test
	public void chosenSchoolOpensHome() {
		// A stored school id sends the splash straight to home instead of selection.
		Utility.setPrefInt(app, Constant.PK.UNIVERSITY_ID, 10288);
		Intent next = runSplash();

		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
