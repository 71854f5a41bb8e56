/*
 * Checks the no-network bar on tab screens. A connectivity broadcast with no active network makes
 * bound screens show the bar and sets MyApp.isNetGood to false; when a network returns, the bar
 * hides and the flag goes back to true. Connectivity is faked by swapping the active NetworkInfo
 * on the shadow ConnectivityManager and then sending the broadcast. Two tabs, tools and messages,
 * share one home screen; destroying one must unbind it, so only the other keeps reacting.
 */
package com.pelralor.li.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.ixrazo.nis.njust.R;
import com.pelralor.ToolsActivity;
import com.pelralor.li.activity.HomeActivity;
import com.pelralor.li.activity.MessageActivity;
import com.pelralor.testsupport.CampusServerRule;
import com.pelralor.testsupport.HostSupport;
import com.pelralor.utils.MyApp;

@RunWith(RobolectricTestRunner.class)
public class NetStateServiceTest {
	@Rule public CampusServerRule server = CampusServerRule.running();

	/**
	 * MyApp.isNetGood is static and outlives the test, so it is reset to true to keep later tests
	 * from starting offline.
	 */
	@After
	public void restore() {
		MyApp.isNetGood = true;
	}

	@Test
	public void connectivityChangeShowsAndHidesNoNetworkBar() {
		Application app = RuntimeEnvironment.getApplication();
		HostSupport.registerNetStateService();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		ActivityController<ToolsActivity> toolsTab = Robolectric.buildActivity(ToolsActivity.class);
		// The parent is set on the controller's activity before setup, so the tab is created
		// already attached to home, as a hosted tab is.
		shadowOf(toolsTab.get()).setParent(home);
		ToolsActivity tools = toolsTab.setup().get();
		ActivityController<MessageActivity> messageTab = Robolectric.buildActivity(MessageActivity.class);
		shadowOf(messageTab.get()).setParent(home);
		View messageBar = messageTab.setup().get().findViewById(R.id.net_unavailable);
		// Idling lets the service bindings complete before the bar is first checked.
		shadowOf(Looper.getMainLooper()).idle();
		View bar = tools.findViewById(R.id.net_unavailable);
		assertEquals(View.GONE, bar.getVisibility());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is kept so connectivity can be restored later.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network means offline; the broadcast makes the bound screens recheck.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MyApp.isNetGood);
		assertEquals(View.VISIBLE, bar.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MyApp.isNetGood);
		assertEquals(View.GONE, bar.getVisibility());

		// a closed screen lets go of the service and is told nothing more
		toolsTab.pause().stop().destroy();
		// Going offline again: the message tab, still open, shows its bar, while the destroyed
		// tools tab's bar stays hidden.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, messageBar.getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		// Exactly one service connection, the tools tab's, was unbound during destroy.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
