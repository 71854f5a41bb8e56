/*
 * Checks the error toasts that school selection and the version check show when there is no
 * network and when no server answers. Both tests go through expectMessage, which reuses the
 * helpers of the network tests and expects the same message from each request. The toast count
 * adds up within a test, so it waits first for one toast and then for two.
 */
package com.pelralor.li.net;

import static com.pelralor.testsupport.HostSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelralor.li.activity.SelectSchoolActivity;
import com.pelralor.li.utility.Utility;
import com.pelralor.testsupport.CampusServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.pelralor.li.activity.SelectSchoolNetworkTest.chooseSchool;
import static com.pelralor.li.activity.VersionCheckNetworkTest.checkForUpdate;

/** Choosing a school and the version check, with no network and with no server answering. */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorTest {
	@Rule
	public CampusServerRule server = CampusServerRule.none();

	private final Context context = RuntimeEnvironment.getApplication();

	private void expectMessage(String message) throws Exception {
		// Selection must fail without opening home or storing a school; the unset id reads back as
		// 0.
		SelectSchoolActivity activity = chooseSchool(10288);
		await(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, Utility.getPrefInt(context, "universityId"));

		checkForUpdate();
		await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetwork() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes the app see no connection before it sends
		// anything.
		shadowOf(manager).setActiveNetworkInfo(null);
		expectMessage("无网络访问，请检查您的网络设置");
	}

	@Test
	public void serverNotAnswering() throws Exception {
		// With CampusServerRule.none() nothing answers, so both requests end in the timeout
		// message.
		expectMessage("很抱歉，出错了，网络连接超时");
	}
}
