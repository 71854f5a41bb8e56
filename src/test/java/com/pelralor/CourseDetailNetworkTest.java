/*
 * Tests how the course detail screen fetches and keeps the classmate list, using a running campus
 * server. The first opening fetches three names and puts the count in the title; later openings
 * show the kept list at once, and a refresh that gets no answer, or gets a list with a blank
 * student number, leaves that list as it was and shows a failure toast. MyApp.PORT is reassigned
 * between openings to point the app at a silent socket and then at a server built from edited
 * data.
 */
package com.pelralor;

import static com.pelralor.testsupport.HostSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.li.utility.Utility;
import com.pelralor.testsupport.CampusServerRule;
import com.pelralor.utils.MyApp;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import campusserver.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailNetworkTest {
	@Rule public CampusServerRule server = CampusServerRule.running();

	private final Application app = RuntimeEnvironment.getApplication();

	// the extras CourseFragment gives when Monday's first section is tapped
	private CourseDetail open() {
		Intent intent = new Intent(app, CourseDetail.class)
				.putExtra("course_code", "0602001")
				.putExtra("course_teacher", "王建国")
				.putExtra("course_name", "高等数学（上）")
				.putExtra("course_classroom", "逸夫楼201")
				.putExtra("which_weeks", "1-16周")
				.putExtra("which_dayofweek", "1")
				.putExtra("which_row", "1");
		return Robolectric.buildActivity(CourseDetail.class, intent).setup().get();
	}

	private static String title(CourseDetail detail) {
		return ((TextView) detail.findViewById(R.id.student_list_title)).getText().toString();
	}

	private static Set<String> names(CourseDetail detail) {
		ListView list = (ListView) detail.findViewById(R.id.student_list);
		ListAdapter adapter = list.getAdapter();
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView name = (TextView) adapter.getView(i, null, list).findViewById(R.id.student_name);
			names.add(name.getText().toString());
		}
		return names;
	}

	private static void awaitFailure(CourseDetail detail) throws Exception {
		// Polls until the failure toast appears, then requires the loading view hidden; the reset
		// stops the next call from matching this same toast.
		await(() -> ShadowToast.getLatestToast() != null && "获取同学列表失败".equals(((TextView)
				ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString()));
		assertEquals(View.GONE, detail.findViewById(R.id.loading).getVisibility());
		ShadowToast.reset();
	}

	@Test
	public void classmatesComeFromServerAndStayForLaterOpenings() throws Exception {
		Utility.setPrefInt(app, "universityId", 10288);
		Utility.setPrefString(app, "studentNumber", "912106840101");
		Set<String> classmates = new HashSet<String>(Arrays.asList("张伟", "李娜", "王磊"));

		final CourseDetail first = open();
		// The fetch finishes asynchronously, so the title is polled rather than read at once.
		await(() -> title(first).equals("同学列表(共 3 人)"));
		assertEquals(classmates, names(first));

		// next time the app finds nobody answering
		ServerSocket elsewhere = new ServerSocket(0, 1, InetAddress.getByName(MyApp.SERVERIP));
		// The socket took a free port through port 0, has a backlog of 1 and never reads, so
		// requests sent to it get no reply.
		MyApp.PORT = elsewhere.getLocalPort();
		CourseDetail second = open();
		// Read with no wait: the kept list must be on screen as soon as setup returns.
		assertEquals("同学列表(共 3 人)", title(second));
		assertEquals(classmates, names(second));

		// its refresh gets no answer and leaves the kept list as it was
		elsewhere.setSoTimeout(15000);
		elsewhere.accept().close();
		elsewhere.close();
		awaitFailure(second);

		// the school's list now has a classmate without a number: none of it is kept
		Path data = Files.createTempFile("campus", ".json");
		// The edit goes to a temporary copy, leaving the file at DATA_PATH unchanged.
		Files.write(data, new String(Files.readAllBytes(Paths.get(CampusServer.DATA_PATH)), StandardCharsets.UTF_8)
				.replace("912106840102", "").getBytes(StandardCharsets.UTF_8));
		CampusServer changed = new CampusServer(MyApp.SECRETKEY, data.toString());
		changed.start();
		MyApp.PORT = changed.getPort();
		awaitFailure(open());
		changed.stop();
		// The changed server is stopped, so this opening shows only what was kept: still the
		// original three names.
		assertEquals(classmates, names(open()));
	}
}
