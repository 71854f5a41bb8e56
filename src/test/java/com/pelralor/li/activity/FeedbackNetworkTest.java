/*
 * Sends feedback from FeedbackActivity to a running CampusServer and checks both sides: the
 * thank-you toast, the progress dialog shown while sending, and the single record the server kept
 * with the text and the school id.
 */
package com.pelralor.li.activity;

import static com.pelralor.testsupport.HostSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.li.utility.Utility;
import com.pelralor.testsupport.CampusServerRule;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackNetworkTest {
	@Rule public CampusServerRule server = CampusServerRule.running();

	@Test
	public void feedbackIsKeptByServerAndThanked() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Set before the activity starts; the server's record must carry this id.
		Utility.setPrefInt(app, "universityId", 10288);
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

		((EditText) activity.findViewById(R.id.feedback)).setText("课表能按周查看吗？");
		activity.findViewById(R.id.action_bar).findViewById(R.id.right).performClick();
		// The toast is awaited first, so the request has finished before the dialog and the server
		// are inspected.
		await(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		// Robolectric's shown-dialog list keeps dialogs after they close, so the progress dialog
		// can still be read; it is the first one shown.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertEquals("正在提交反馈...", ((TextView) progress.findViewById(R.id.hint)).getText().toString());

		List<JSONObject> kept = server.server.getFeedback();
		assertEquals(1, kept.size());
		assertEquals("课表能按周查看吗？", kept.get(0).getString("feedback"));
		assertEquals(10288, kept.get(0).getInt("universityId"));
	}
}
