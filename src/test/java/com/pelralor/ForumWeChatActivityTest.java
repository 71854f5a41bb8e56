package com.pelralor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixrazo.nis.njust.R;
import com.pelralor.li.activity.HomeActivity;
import com.pelralor.li.utility.Constant;
import com.pelralor.li.utility.Utility;
import com.pelralor.testsupport.CampusServerRule;
import com.pelralor.testsupport.HostSupport;

@RunWith(RobolectricTestRunner.class)
public class ForumWeChatActivityTest {
	@Rule
	public CampusServerRule server = CampusServerRule.none();

	private final Context app = RuntimeEnvironment.getApplication();

	private String loadedUrl() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ForumWeChatActivity forum = HostSupport.startInTab(ForumWeChatActivity.class, home);
		return shadowOf((WebView) forum.findViewById(R.id.forumWebview)).getLastLoadedUrl();
	}

	@Test
	public void loadsTheStoredForumAddress() {
		Utility.setPrefString(app, Constant.PK.FORUM_URL, "http://127.0.0.1/forum/10288");
		assertEquals("http://127.0.0.1/forum/10288", loadedUrl());
	}

	@Test
	public void withoutAStoredAddressLoadsTheBuiltInForum() {
		assertEquals("http://mq.wsq.qq.com/201908662", loadedUrl());
	}
}
