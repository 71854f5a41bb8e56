/*
 * Drives school selection against a running campus server. Tapping a school fetches that school's
 * data, stores it and opens the home screen, while a school the server rejects leaves the current
 * choice untouched. The request runs in the background, so each test polls with await until an
 * activity start or a toast appears before asserting. chooseSchool is shared with
 * NetworkErrorTest, which reuses it under failing network conditions.
 */
package com.pelralor.li.activity;

import static com.pelralor.testsupport.HostSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;


import com.ixrazo.nis.njust.R;
import com.pelralor.bean.ToolsItem;
import com.pelralor.db.ToolsDB;
import com.pelralor.li.db.MessageDB;
import com.pelralor.li.model.Message;
import com.pelralor.li.utility.Constant;
import com.pelralor.li.utility.Utility;
import com.pelralor.testsupport.CampusServerRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectSchoolNetworkTest {
	@Rule
	public CampusServerRule server = CampusServerRule.running();

	private final Context context = RuntimeEnvironment.getApplication();

	/** The school screen as SplashActivity opens it on a first run, with a school tapped. */
	public static SelectSchoolActivity chooseSchool(int universityId) {
		// FROM_SETTING_ACTIVITY set to false matches how SplashActivityTest sees the splash open
		// this screen on a first run.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSchoolActivity.class);
		intent.putExtra(Constant.EK.FROM_SETTING_ACTIVITY, false);
		SelectSchoolActivity activity = Robolectric.buildActivity(SelectSchoolActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_school);
		// List rows follow the order of Constant.UNIVERSITY_ID, so the position is the id's index
		// there; an id missing from the array runs past its end and throws
		// ArrayIndexOutOfBoundsException.
		int position = 0;
		while (Constant.UNIVERSITY_ID[position] != universityId) {
			position++;
		}
		// The row view comes straight from the adapter's getView, so the click does not depend on
		// the list having laid out its children.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return activity;
	}

	@Test
	public void choosingSchoolStoresItsNewsAndToolsAndOpensHome() throws Exception {
		SelectSchoolActivity activity = chooseSchool(10288);
		// Polls until an activity start is recorded; peek leaves the intent in place for
		// getNextStartedActivity below.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		// Home learns through a boolean extra that it was opened from selection.
		assertTrue(started.getBooleanExtra(Constant.EK.FROM_SELECT_SCHOOL_ACTIVITY, false));
		// The school id, name and forum URL from the server response all end up in preferences.
		assertEquals(10288, Utility.getPrefInt(context, "universityId"));
		assertEquals("南京理工大学", Utility.getPrefString(context, "universityName"));
		assertEquals("http://bbs.campus-server.example/", Utility.getPrefString(context, "forumURL"));

		MessageDB messageDB = new MessageDB(context);
		messageDB.open();
		List<String> titles = new ArrayList<String>();
		for (Message m : messageDB.getMessages(10288)) {
			titles.add(m.title);
		}
		messageDB.close();
		// Both lists are sorted because only the set of stored news is checked, not the order
		// getMessages returns it in.
		titles.sort(null);
		List<String> expected = new ArrayList<String>(Arrays.asList("欢迎使用校园助手", "关于2027年元旦放假的通知",
				"图书馆寒假开放时间调整", "第十二届校园歌手大赛报名开始"));
		expected.sort(null);
		assertEquals(expected, titles);

		ToolsDB toolsDB = new ToolsDB(context).open();
		List<String> tools = new ArrayList<String>();
		for (ToolsItem tool : toolsDB.getTools(10288)) {
			tools.add(tool.getToolName() + " " + tool.getFlag());
		}
		toolsDB.close();
		// Tools are compared unsorted, so they keep the server's order, and each carries its flag.
		assertEquals(Arrays.asList("自习室 0", "图书馆 1", "校车时刻 2", "考试安排 0"), tools);
	}

	@Test
	public void schoolUnknownToServerKeepsCurrentSchool() throws Exception {
		// A school is already chosen, so the test can show that a failed lookup keeps it.
		Utility.setPrefInt(context, "universityId", 10288);
		Utility.setPrefString(context, "universityName", "南京理工大学");
		SelectSchoolActivity activity = chooseSchool(10327);
		// The server's rejection surfaces as the generic network toast; waiting for it ensures the
		// request has finished before the test checks that nothing changed.
		await(() -> "网络抽筋了".equals(ShadowToast.getTextOfLatestToast()));

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(10288, Utility.getPrefInt(context, "universityId"));
		assertEquals("南京理工大学", Utility.getPrefString(context, "universityName"));
	}
}
