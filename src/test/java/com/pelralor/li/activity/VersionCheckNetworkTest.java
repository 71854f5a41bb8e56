/*
 * Runs the settings update check against a running campus server: the check first offers a newer
 * version, then reports up to date once the stored version is raised. checkForUpdate is shared
 * with NetworkErrorTest; it builds a standalone SettingActivity and taps its update row. The
 * result arrives asynchronously, so callers wait for a dialog or a toast.
 */
package com.pelralor.li.activity;

import static com.pelralor.testsupport.HostSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.li.dialog.FindNewVersionDialog;
import com.pelralor.li.utility.Constant;
import com.pelralor.li.utility.Utility;
import com.pelralor.testsupport.CampusServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckNetworkTest {
	@Rule
	public CampusServerRule server = CampusServerRule.running();

	private final Context context = RuntimeEnvironment.getApplication();

	/** Taps settings' "检查更新" row (the fourth). */
	public static void checkForUpdate() {
		// The settings screen is built on its own here, not as a tab of HomeActivity.
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The row is taken by its fixed position 3, so its label is checked first; reordering the
		// settings list fails here rather than tapping the wrong row.
		assertEquals("检查更新", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.txt))
				.getText().toString());
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
	}

	@Test
	public void newVersionOfferedUntilUpToDate() throws Exception {
		// Creating the splash stores the installed version in preferences, which the check
		// compares with the server's latest.
		Robolectric.buildActivity(SplashActivity.class).create();
		checkForUpdate();
		await(() -> ShadowDialog.getLatestDialog() instanceof FindNewVersionDialog);

		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog title names the server's version, and its download URL is saved under
		// newVersionURL.
		assertEquals("发现新版本 4.2.0", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("http://www.campus-server.example/download/app-4.2.0.apk",
				Utility.getPrefString(context, "newVersionURL"));

		// updated to 4.2.0
		Utility.setPrefString(context, Constant.PK.VERSION_NAME, "4.2.0");
		// With both stored version values raised, the same check ends with only the up-to-date
		// toast.
		Utility.setPrefInt(context, Constant.PK.VERSION_CODE, 21);
		checkForUpdate();
		await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}
}
