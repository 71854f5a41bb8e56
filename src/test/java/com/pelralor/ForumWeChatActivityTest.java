/*
 * Tests the forum tab's web view: it loads the address kept under Constant.PK.FORUM_URL, or a
 * built-in address when none is kept, and its file chooser answers the page's callback with null
 * each time the user ends without a picture. The nested provider lets the camera branch run by
 * answering media store calls with a file URI.
 */
package com.pelralor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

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

	/**
	 * Builds a new home and tab on each call, so the preference set just before is what the screen
	 * reads when created.
	 */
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

	/** The phone's media store, which gives the camera's file a content address when it is handed on. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable("uri", Uri.fromFile(new File(path)));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	@Test
	public void uploadLeftWithoutAPictureAnswersThePageWithNothing() {
		// Registered under MediaStore.AUTHORITY, so resolver calls to the media store reach this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ForumWeChatActivity forum = HostSupport.startInTab(ForumWeChatActivity.class, home);
		ForumWeChatActivity.ForumWebChromeClient chooser = (ForumWeChatActivity.ForumWebChromeClient)
				shadowOf((WebView) forum.findViewById(R.id.forumWebview)).getWebChromeClient();
		final List<Uri> answers = new ArrayList<Uri>();
		// Each answer is recorded, so the list's length counts them and a repeated or missing
		// answer changes it.
		ValueCallback<Uri> page = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				answers.add(value);
			}
		};

		// no storage card, then the chooser closed by a touch outside it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The removed-storage call and the cancelled dialog must each answer null; idling the main
		// looper lets a posted answer arrive before the check.
		chooser.openFileChooser(page);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chooser.openFileChooser(page);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(null, null), answers);

		// the camera left without a photo
		chooser.openFileChooser(page);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.forum_photo_list);
		// Item 0 starts the capture intent, which is found on home, the activity hosting the tab.
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A cancelled result with no data must answer the page with a third null.
		forum.onActivityResult(camera.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(null, null, null), answers);
	}
}
