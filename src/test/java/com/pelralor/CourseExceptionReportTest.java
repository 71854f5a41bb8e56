/*
 * Sends a timetable import error through CourseActivity.pop_exception and checks both ends: the
 * running server records one report with the stored university id and the message, and the screen
 * shows the apology dialog, whose confirm leads to a thank-you toast.
 */
package com.pelralor;

import static com.pelralor.testsupport.HostSupport.startInTab;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.li.activity.HomeActivity;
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
public class CourseExceptionReportTest {
	@Rule public CampusServerRule server = CampusServerRule.running();

	@Test
	public void importErrorReportReachesServerWithUniversityId() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The university id stored here is the one the report must carry.
		Utility.setPrefInt(app, "universityId", 10288);
		Utility.setPrefString(app, "universityName", "南京理工大学");
		Utility.setPrefBoolean(app, "hasCourseFlag", true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				new Intent(app, HomeActivity.class).putExtra("from_select_school_activity", true)).setup().get();
		CourseActivity course = startInTab(CourseActivity.class, home);

		// no view of the first commit calls it: called as the timetable would on a failed import
		course.pop_exception(1, "第3周星期二的课程缺失");

		// Read without waiting, so the report must have reached the server by the time
		// pop_exception returns; the size check requires exactly one report.
		List<JSONObject> reports = server.server.getCourseExceptions();
		assertEquals(1, reports.size());
		assertEquals(10288, reports.get(0).getInt("universityId"));
		assertEquals("第3周星期二的课程缺失", reports.get(0).getString("exception"));
		TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg);
		assertEquals("非常抱歉，您的课表导入出错。请将错误及时通知我们团队，我们会尽快为您解决问题。", msg.getText().toString());
		// The thank-you toast is checked only after the dialog's confirm is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		assertEquals("感谢您的支持", ShadowToast.getTextOfLatestToast());
	}
}
