/*
 * Drives the campus tools screen under Robolectric against three tools written straight into
 * ToolsDB for school 10288. A HomeActivity is built first and set as the tools screen's parent, so
 * its tool badges can be read. One test taps a tile and follows the started page into
 * ToolsWebView. The other checks tile geometry, a pull-down that springs back, and a long-press
 * drag whose new order must survive a pause and a fresh start. The helpers turn child order into
 * shown order through getIndexInPosition and read the stored tools back in their saved order.
 */
package com.pelralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.bean.ToolsItem;
import com.pelralor.db.ToolsDB;
import com.pelralor.li.activity.HomeActivity;
import com.pelralor.li.net.NetStateService;
import com.pelralor.li.utility.Utility;
import com.pelralor.li.widget.DraggableGridView;
import com.pelralor.testsupport.CampusServerRule;
import com.pelralor.testsupport.HostSupport;
import com.pelralor.webview.ToolsWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {
	@Rule
	public CampusServerRule server = CampusServerRule.none();

	private final Application app = RuntimeEnvironment.getApplication();
	private HomeActivity home;

	/** Tools stored as InitCommunication.parseTools stores them: flags 0, 1 (new content) and 2 (new). */
	@Before
	public void storeTools() {
		// Set to the same school id the rows carry, so a screen reading this preference finds
		// them; stored() asks ToolsDB for this school as well.
		Utility.setPrefInt(app, "universityId", 10288);
		ToolsDB db = new ToolsDB(app);
		db.open();
		String[] names = { "图书馆", "校车", "成绩" };
		// Row i gets toolNo i, toolType i + 1 and flag i, so 校车 carries flag 1 and 成绩 flag 2; the
		// home number badge counts only flag-2 tools, which is why the tap test expects "1" there.
		for (int i = 0; i < names.length; i++) {
			ContentValues cv = new ContentValues();
			cv.put("toolNo", i);
			cv.put("university_id", 10288);
			cv.put("toolName", names[i]);
			cv.put("toolType", i + 1);
			cv.put("toolUrl", "http://127.0.0.1/tool" + i);
			cv.put("flag", i);
			db.insertATools(cv);
		}
		db.close();
		// HomeActivity is set up last, so it starts with the rows and the net state service
		// already in place.
		HostSupport.registerNetStateService();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * The parent is set on the not-yet-created activity so it is in place for setup's whole
	 * create, start and resume run; the tap test then reads the badges on that same home screen.
	 */
	private ActivityController<ToolsActivity> startTools() {
		ActivityController<ToolsActivity> controller = Robolectric.buildActivity(ToolsActivity.class);
		shadowOf(controller.get()).setParent(home);
		return controller.setup();
	}

	/**
	 * Sends one single-pointer event with down time and event time both now and meta state 0
	 * straight into dispatchTouchEvent, so the grid handles it as a real touch; a gesture needs
	 * one call each for DOWN, MOVE and UP.
	 */
	private static void touch(View v, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Tool names in the grid's shown order. */
	private static List<String> shown(DraggableGridView grid) {
		List<String> names = new ArrayList<String>();
		for (int p = 0; p < grid.getChildCount(); p++) {
			// getIndexInPosition()[p] gives the child index shown at position p; after the drag,
			// child 0 (图书馆) sits at position 2, so reading children by index alone would miss the
			// reorder.
			View tile = grid.getChildAt(grid.getIndexInPosition()[p]);
			names.add(((TextView) tile.findViewById(R.id.tools_txt)).getText().toString());
		}
		return names;
	}

	/** Each tile stands in its slot at its size (the big first slot two by two), its name unclipped. */
	private static void assertTilesInSlots(DraggableGridView grid) {
		// cell is one column's width; with cell 100 the big tile is at 0,0 and 200 square,
		// position 1 is at 200,0 and position 2 at 200,100, each 100 square.
		int cell = grid.getWidth() / DraggableGridView.COL_NUM;
		int[][] slots = { { 0, 0, 2 * cell }, { 2 * cell, 0, cell }, { 2 * cell, cell, cell } };
		for (int p = 0; p < grid.getChildCount(); p++) {
			View tile = grid.getChildAt(grid.getIndexInPosition()[p]);
			// A null animation means the tile has settled rather than still moving toward its
			// slot.
			assertEquals(null, tile.getAnimation());
			// Measured width is checked alongside the laid-out box, so a tile measured for one
			// slot but laid out in another fails.
			assertEquals(Arrays.asList(slots[p][0], slots[p][1], slots[p][2], slots[p][2], slots[p][2]), Arrays.asList(
					tile.getLeft(), tile.getTop(), tile.getWidth(), tile.getHeight(), tile.getMeasuredWidth()));
			TextView name = (TextView) tile.findViewById(R.id.tools_txt);
			// The name view must be at least as wide as its text measured with its own paint, so
			// no name is cut off.
			assertTrue(name.getWidth() >= name.getPaint().measureText(name.getText().toString()));
		}
	}

	/**
	 * Returns school 10288's tools in the order ToolsDB gives them, which the drag test takes as
	 * the saved order.
	 */
	private List<ToolsItem> stored() {
		ToolsDB db = new ToolsDB(app);
		db.open();
		List<ToolsItem> tools = db.getTools(10288);
		db.close();
		return tools;
	}

	@Test
	public void tapOpensToolPageAndClearsItsBadge() {
		ToolsActivity activity = startTools().get();
		assertEquals("南理工校园工具", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		DraggableGridView grid = (DraggableGridView) activity.findViewById(R.id.gridview_tools);
		// Child 2 is 成绩, stored with flag 2, so its tile shows the badge before the tap.
		View newTool = grid.getChildAt(2);
		assertEquals(View.VISIBLE, newTool.findViewById(R.id.tools_badge).getVisibility());
		assertEquals("1", ((TextView) home.findViewById(R.id.tools_num_badge)).getText().toString());

		// position 2 is the lower tile of the third column, beside the big first tile
		int x = newTool.getLeft() + newTool.getWidth() / 2, y = newTool.getTop() + newTool.getHeight() / 2;
		touch(grid, MotionEvent.ACTION_DOWN, x, y);
		touch(grid, MotionEvent.ACTION_UP, x, y);
		// Runs the work the tap posted before the started intent and the badges are read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(ToolsWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1/tool2", page.getStringExtra("url"));
		assertEquals("成绩", page.getStringExtra("title"));
		// Opening the tool clears its flag on the tile, in ToolsDB and on the home screen; the
		// point badge stays because 校车 still has flag 1.
		assertEquals(View.GONE, newTool.findViewById(R.id.tools_badge).getVisibility());
		assertEquals(0, stored().get(2).getFlag());
		assertEquals(View.GONE, home.findViewById(R.id.tools_num_badge).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tools_point_badge).getVisibility());

		// The page is built from the very intent the tap started, so the URL it loads and the
		// title it shows come from that intent's extras.
		ToolsWebView web = Robolectric.buildActivity(ToolsWebView.class, page).setup().get();
		assertEquals("http://127.0.0.1/tool2",
				shadowOf((WebView) web.findViewById(R.id.toolsWebview)).getLastLoadedUrl());
		assertEquals("成绩", ((TextView) web.findViewById(R.id.title_tools)).getText().toString());

		// a phone link asks before dialling, and the page stays where it is
		WebView view = (WebView) web.findViewById(R.id.toolsWebview);
		// true means the WebView does not load the tel: link itself; a dialog with the number in
		// its message is shown instead.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:025-84315000"));
		assertEquals("您要需要拨打 025-84315000 吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
	}

	@Test
	public void tilesStandInTheirSlotsAndDraggedOrderIsSaved() {
		ActivityController<ToolsActivity> controller = startTools();
		DraggableGridView grid = (DraggableGridView) controller.get().findViewById(R.id.gridview_tools);
		assertEquals(Arrays.asList("图书馆", "校车", "成绩"), shown(grid));
		assertTilesInSlots(grid);

		// a pull down springs back once the finger lets go
		touch(grid, MotionEvent.ACTION_DOWN, 10, 10);
		// A DOWN at y 10 and a MOVE to y 70 pull the grid 60 down; right after release the first
		// tile is still at top 60 until the spring-back runs during the 3 seconds idled below.
		touch(grid, MotionEvent.ACTION_MOVE, 10, 70);
		touch(grid, MotionEvent.ACTION_UP, 10, 70);
		assertEquals(60, grid.getChildAt(0).getTop());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTilesInSlots(grid);

		// long-press the big first tile, drag it past the right edge of the last tile, drop
		View first = grid.getChildAt(0);
		touch(grid, MotionEvent.ACTION_DOWN, first.getWidth() / 2, first.getHeight() / 2);
		// Holding the finger down for one idled second lets the long-press timeout fire, so the
		// following move drags the tile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View last = grid.getChildAt(2);
		// The drop point is an eighth of a tile in from the last tile's right edge, vertically
		// centred, so the dragged tile lands after it and the other two each move up one place.
		int x = last.getRight() - last.getWidth() / 8, y = last.getTop() + last.getHeight() / 2;
		touch(grid, MotionEvent.ACTION_MOVE, x, y);
		touch(grid, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("校车", "成绩", "图书馆"), shown(grid));
		assertTilesInSlots(grid);
		// The test relies on the pause to write the shown order to ToolsDB, which is read back
		// below and again by a fresh start.
		controller.pause();

		List<String> storedOrder = new ArrayList<String>();
		for (ToolsItem tool : stored()) {
			storedOrder.add(tool.getToolName());
		}
		assertEquals(Arrays.asList("校车", "成绩", "图书馆"), storedOrder);
		DraggableGridView restarted = (DraggableGridView) startTools().get().findViewById(R.id.gridview_tools);
		assertEquals(Arrays.asList("校车", "成绩", "图书馆"), shown(restarted));
	}
}
