/*
 * Checks HomeActivity's badges and tab grid, with data written straight into MessageDB and ToolsDB
 * before the screen starts and the school preference set to SCHOOL. Rows for OTHER_SCHOOL are
 * stored alongside to show they never count. The message badge counts unread messages, and the
 * tool number badge counts tools with flag 2. The point badge shows only when no tool has flag 2
 * but one has flag 1.
 */
package com.pelralor.li.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixrazo.nis.njust.R;
import com.pelralor.db.ToolsDB;
import com.pelralor.li.db.MessageDB;
import com.pelralor.li.model.Message;
import com.pelralor.li.utility.Constant;
import com.pelralor.li.utility.Utility;
import com.pelralor.testsupport.CampusServerRule;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private static final int SCHOOL = 10288;
	private static final int OTHER_SCHOOL = 10294;

	@Rule
	public CampusServerRule server = CampusServerRule.none();

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void chooseSchool() {
		// Set before each test so the counts HomeActivity makes refer to SCHOOL.
		Utility.setPrefInt(app, Constant.PK.UNIVERSITY_ID, SCHOOL);
	}

	/**
	 * Stores count messages titled 通知0, 通知1 and so on for one school; all stay unread until
	 * setMessageReaded marks one.
	 */
	private void saveMessages(int school, int count) {
		List<Message> messages = new ArrayList<Message>();
		for (int i = 0; i < count; i++) {
			Message m = new Message();
			m.title = "通知" + i;
			m.outline = "内容" + i;
			m.detailURL = "n";
			m.imgURL = "";
			m.universityID = school;
			messages.add(m);
		}
		MessageDB db = new MessageDB(app);
		db.open();
		db.saveMessages(messages);
		db.close();
	}

	/**
	 * Writes one tool per flag with toolNo equal to its index, so saveTools(SCHOOL, 2, 2, 1, 0)
	 * gives two flag-2 tools, one flag-1 tool and one with flag 0.
	 */
	private void saveTools(int school, int... flags) {
		ToolsDB db = new ToolsDB(app);
		db.open();
		for (int i = 0; i < flags.length; i++) {
			ContentValues cv = new ContentValues();
			cv.put("toolNo", i);
			cv.put("university_id", school);
			cv.put("toolName", "工具" + i);
			cv.put("toolType", 1);
			cv.put("toolUrl", "http://127.0.0.1/tool" + i);
			cv.put("flag", flags[i]);
			db.insertATools(cv);
		}
		db.close();
	}

	private HomeActivity startHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Runs the work the start posted to the main looper before any badge is read.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void badgesCountUnreadMessagesAndNewToolsOfTheSchool() {
		saveMessages(SCHOOL, 3);
		saveMessages(OTHER_SCHOOL, 2);
		MessageDB db = new MessageDB(app);
		db.open();
		// Marking one of SCHOOL's three messages read leaves two unread; OTHER_SCHOOL's two are
		// not counted, so the badge reads 2, not 4.
		db.setMessageReaded(db.getMessages(SCHOOL).get(0).id);
		db.close();
		saveTools(SCHOOL, 2, 2, 1, 0);
		saveTools(OTHER_SCHOOL, 2);

		HomeActivity home = startHome();

		TextView messageBadge = (TextView) home.findViewById(R.id.message_badge);
		TextView toolsNumBadge = (TextView) home.findViewById(R.id.tools_num_badge);
		assertEquals(View.VISIBLE, messageBadge.getVisibility());
		assertEquals("2", messageBadge.getText().toString());
		assertEquals(View.VISIBLE, toolsNumBadge.getVisibility());
		// Flags 2, 2, 1, 0 give two flag-2 tools, so the number badge reads 2 and the point badge
		// hides; OTHER_SCHOOL's flag-2 tool is ignored.
		assertEquals("2", toolsNumBadge.getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.tools_point_badge).getVisibility());
	}

	@Test
	public void toolsWithContentButNoneNewShowOnlyThePoint() {
		saveTools(SCHOOL, 1, 0);

		HomeActivity home = startHome();

		// With no messages the message badge is hidden; with a flag 1 but no flag 2, only the
		// point badge shows.
		assertEquals(View.GONE, home.findViewById(R.id.message_badge).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tools_num_badge).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tools_point_badge).getVisibility());
	}

	@Test
	public void tabGridSwitchesTabAndForumTabHidesItsBadge() {
		HomeActivity home = startHome();
		GridView grid = (GridView) home.findViewById(R.id.tab_grid_view);
		View forumBadge = home.findViewById(R.id.forum_badge);

		// Position and id are both 1; the click must switch the TabHost to that index while the
		// forum badge stays visible.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(1, home.getTabHost().getCurrentTab());
		assertEquals(View.VISIBLE, forumBadge.getVisibility());

		// Index 3 is the tab tagged forum; choosing it hides the forum badge and moves the
		// selected state of the label from item 1 to item 3.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertEquals(3, home.getTabHost().getCurrentTab());
		assertEquals("forum", home.getTabHost().getCurrentTabTag());
		assertEquals(View.GONE, forumBadge.getVisibility());
		assertTrue(grid.getChildAt(3).findViewById(R.id.txt).isSelected());
		assertFalse(grid.getChildAt(1).findViewById(R.id.txt).isSelected());
	}
}
