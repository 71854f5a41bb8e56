/*
 * Checks that the settings tab, and the my-info screen it opens, show the stored student only
 * while the student belongs to the currently chosen school. Each test stores a student in
 * preferences, starts settings as a tab of HomeActivity, taps the info row, and replays the
 * captured intent into MyInfoActivity. The second test changes the chosen school after setup to
 * show the fallback name and the empty student number.
 */
package com.pelralor.li.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.li.preference.StudentInfoPrefUtil;
import com.pelralor.li.utility.Utility;
import com.pelralor.testsupport.CampusServerRule;
import com.pelralor.testsupport.HostSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Rule
	public CampusServerRule server = CampusServerRule.none();

	private final Application app = RuntimeEnvironment.getApplication();

	/** A logged-in student, stored as SelectSchoolActivity, LoginCommunication and LoginActivity store it. */
	@Before
	public void storeStudent() throws Exception {
		// The chosen school's id and name are what settings compares against and displays.
		Utility.setPrefInt(app, "universityId", 10288);
		Utility.setPrefString(app, "universityName", "南京理工大学");
		// The student record is saved as JSON through StudentInfoPrefUtil; with an empty
		// pictureURI the default avatar is expected.
		StudentInfoPrefUtil.saveStudentInfo(app, new JSONObject().put("studentNumber", "912106840101")
				.put("studentName", "张三").put("password", "").put("gender", "男").put("pictureURI", "")
				.put("academy", "计算机学院").put("major", "软件工程").put("className", "9121068401"));
		// The student number and the student's own school are stored apart from the record;
		// belongUniversityID equal to universityId is what lets the student show.
		Utility.setPrefString(app, "studentNumber", "912106840101");
		Utility.setPrefInt(app, "belongUniversityID", 10288);
	}

	/**
	 * Settings runs as a tab of a freshly set-up home screen each time.
	 */
	private SettingActivity startSettings() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		return HostSupport.startInTab(SettingActivity.class, home);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the info row, checks that the started intent targets MyInfoActivity, and builds that
	 * screen from the intent so it reads its extras as in the app.
	 */
	private MyInfoActivity openMyInfo(SettingActivity settings) {
		settings.findViewById(R.id.my_info_container).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(MyInfoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MyInfoActivity.class, intent).setup().get();
	}

	/**
	 * Each adapter row is a plain TextView; getView builds rows without layout, so every row is
	 * read even if it is off-screen.
	 */
	private static List<String> rows(MyInfoActivity info) {
		ListView list = (ListView) info.findViewById(R.id.myinfo_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	@Test
	public void settingsAndMyInfoShowStoredStudent() {
		SettingActivity settings = startSettings();
		assertEquals("张三", text(settings, R.id.name));
		// With no picture stored, the avatar is expected to come from R.drawable.m1.
		assertEquals(R.drawable.m1,
				shadowOf(((ImageView) settings.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());

		MyInfoActivity info = openMyInfo(settings);
		assertEquals("我的资料", text(info, R.id.title));
		assertEquals("张三", text(info, R.id.name_info));
		// Rows are labelled values in the order number, school, academy, major, class; the school
		// name comes from the universityName preference.
		assertEquals(Arrays.asList("学号：912106840101", "学校：南京理工大学", "学院：计算机学院", "专业：软件工程",
				"班级：9121068401"), rows(info));
	}

	@Test
	public void anotherSchoolShowsNoStudent() {
		// Changing the chosen school after setup leaves belongUniversityID at 10288, so the stored
		// student no longer matches.
		Utility.setPrefInt(app, "universityId", 10287);
		SettingActivity settings = startSettings();
		// Without a matching student, a fixed fallback text replaces the name.
		assertEquals("i校园", text(settings, R.id.name));

		MyInfoActivity info = openMyInfo(settings);
		assertEquals("i校园", text(info, R.id.name_info));
		// The number row keeps its label with an empty value.
		assertEquals("学号：", rows(info).get(0));
	}
}
