/*
 * Starts HomeActivity against a running CampusServer for school 10288 and checks what its start-up
 * work stores and sends. This covers the news and the server's record of confirmed groups, tools
 * rebuilt only when their JSON changes, the new-version reminder and its two-day spacing, and the
 * push binding. startHome holds async tasks until the screen has resumed, then waits for a no-op
 * task queued behind them, so each test reads the database and the server only after the start has
 * finished. Static state such as HomeActivity.pushFlag and MyApp.PORT is reset by hand.
 */
package com.pelralor.li.activity;

import static com.pelralor.testsupport.HostSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.bean.ToolsItem;
import com.pelralor.db.ToolsDB;
import com.pelralor.li.db.MessageDB;
import com.pelralor.li.dialog.FindNewVersionDialog;
import com.pelralor.li.utility.Constant;
import com.pelralor.li.utility.Utility;
import com.pelralor.testsupport.CampusServerRule;
import com.pelralor.testsupport.HostSupport;
import com.pelralor.utils.MyApp;

import java.net.InetAddress;
import java.net.ServerSocket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeStartNetworkTest {
	@Rule
	public CampusServerRule server = CampusServerRule.running();

	private final Context context = RuntimeEnvironment.getApplication();

	/** As after choosing 南京理工大学, with the version SplashActivity stores (20; the server has 21). */
	@Before
	public void schoolChosen() {
		// Only create runs, which is enough to store the version; the school preferences are then
		// written directly.
		Robolectric.buildActivity(SplashActivity.class).create();
		Utility.setPrefInt(context, "universityId", 10288);
		Utility.setPrefString(context, "universityName", "南京理工大学");
		// pushFlag is static, so it is cleared here; otherwise a binding from an earlier test
		// would carry over.
		HomeActivity.pushFlag = 0;
	}

	/**
	 * Starts HomeActivity as a later launch does and waits for its background work, which (as on a
	 * phone) answers after the screen has resumed.
	 */
	private HomeActivity startHome() throws Exception {
		// the start's InitCommunication waits its turn
		CountDownLatch resumed = HostSupport.holdAsyncTasks();
		// setup resumes the screen while the held task is still waiting on the latch.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		resumed.countDown();
		// A one-element array lets the anonymous task set the flag.
		final boolean[] done = { false };
		// and this one ends after it
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		// Polls until onPostExecute has run on the main looper.
		await(() -> done[0]);
		return home;
	}

	private int newsCount() {
		MessageDB messageDB = new MessageDB(context);
		messageDB.open();
		int count = messageDB.getMessages(10288).size();
		messageDB.close();
		return count;
	}

	private List<Integer> toolIds() {
		ToolsDB toolsDB = new ToolsDB(context).open();
		List<Integer> ids = new ArrayList<Integer>();
		for (ToolsItem tool : toolsDB.getTools(10288)) {
			ids.add(tool.getId());
		}
		toolsDB.close();
		return ids;
	}

	private int versionDialogs() {
		int count = 0;
		// Shown dialogs pile up across starts within one test, so this is a running total of
		// version reminders.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof FindNewVersionDialog) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void startAddsUnconfirmedNewsAndConfirmsIt() throws Exception {
		startHome();
		// The first start stores the school's four news items and confirms groups 101, 201 and 202
		// to the server under this install's serial number.
		assertEquals(4, newsCount());
		assertEquals(new HashSet<String>(Arrays.asList("101", "201", "202")),
				server.server.getConfirmedGroups(Utility.getPrefString(context, Constant.PK.SERIAL_NUM)));

		startHome();
		// The second start finds nothing unconfirmed for this serial number, so no duplicates are
		// stored.
		assertEquals(4, newsCount());
	}

	@Test
	public void eachInstallGetsTheSchoolsNews() throws Exception {
		startHome();
		assertEquals(4, newsCount());

		// another phone: a fresh install against the same server
		context.getSharedPreferences(Utility.PREF_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		context.deleteDatabase("mymessage.db");
		schoolChosen();
		startHome();
		assertEquals(4, newsCount());
	}

	@Test
	public void badgesCountWhatTheStartFetched() throws Exception {
		HomeActivity home = startHome();
		assertEquals("4", ((TextView) home.findViewById(R.id.message_badge)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tools_num_badge).getVisibility());
	}

	@Test
	public void startAfterChoosingSchoolAddsNoCopies() throws Exception {
		// universityId 0 means no school yet; the choice then runs through
		// SelectSchoolNetworkTest's selection before HomeActivity starts.
		Utility.setPrefInt(context, "universityId", 0);
		SelectSchoolNetworkTest.chooseSchool(10288);
		await(() -> Utility.getPrefInt(context, "universityId") == 10288);
		startHome();
		// Choosing a school and then starting home must together leave four news items, not eight.
		assertEquals(4, newsCount());
	}

	@Test
	public void toolsRebuiltOnlyWhenChanged() throws Exception {
		startHome();
		List<Integer> ids = toolIds();
		assertEquals(4, ids.size());
		// the user opened the new tool: its badge flag is cleared
		ToolsDB toolsDB = new ToolsDB(context).open();
		toolsDB.updataAToolsFlag(ids.get(2), 0);
		toolsDB.close();

		startHome();
		// The server's tool list is unchanged, so the rows keep their ids and the cleared flag
		// stays cleared.
		assertEquals(ids, toolIds());
		toolsDB.open();
		assertEquals(0, toolsDB.getNewNum(10288));
		toolsDB.close();

		// An empty stored oldToolJson makes the server's list differ from it, so the start
		// rebuilds the rows: four new ids, the first old id gone, and one tool counted as new
		// again.
		Utility.setPrefString(context, "oldToolJson", "[]");
		startHome();
		assertEquals(4, toolIds().size());
		assertFalse(toolIds().contains(ids.get(0)));
		toolsDB.open();
		assertEquals(1, toolsDB.getNewNum(10288));
		toolsDB.close();
	}

	@Test
	public void newVersionRemindedAtMostOnceInTwoDays() throws Exception {
		startHome();
		assertEquals(1, versionDialogs());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本 4.2.0", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("1. 课表支持按周查看\n2. 新增校园工具“校车时刻”\n3. 修复若干问题",
				((TextView) dialog.findViewById(R.id.description)).getText().toString());

		startHome();
		// The second start falls within the reminder interval, so no new dialog appears.
		assertEquals(1, versionDialogs());

		long lastTime = Utility.getPrefLong(context, "lastTimeOfRemind");
		// Moving the last reminder back 2 × 24 × 3600 × 1000 = 172,800,000 ms makes two days pass,
		// so the next start reminds again.
		Utility.setPrefLong(context, "lastTimeOfRemind", lastTime - 2 * 24 * 3600 * 1000L);
		startHome();
		assertEquals(2, versionDialogs());

		// updated to 4.2.0: the server's "up to date" ends the reminders
		Utility.setPrefInt(context, Constant.PK.VERSION_CODE, 21);
		// Resetting lastTimeOfRemind to 0 lifts the time limit, so the count staying at 2 depends
		// only on version code 21.
		Utility.setPrefLong(context, "lastTimeOfRemind", 0);
		startHome();
		assertEquals(2, versionDialogs());
	}

	@Test
	public void pushBindingReachesServerOnce() throws Exception {
		// a bind the push service failed, and one the server never answered, leave it untold
		HomeActivity.PushMessageReceiver receiver = new HomeActivity.PushMessageReceiver();
		// The bind reports error code 30607, and bdUserId must stay empty afterwards.
		receiver.onBind(context, 30607, "appid", "u0", "c0", "1");
		assertEquals("", Utility.getPrefString(context, "bdUserId"));
		int port = MyApp.PORT;
		// A socket on the server's address that accepts and then closes without answering;
		// MyApp.PORT points at it, so the bind's request gets no reply.
		ServerSocket elsewhere = new ServerSocket(0, 1, InetAddress.getByName(MyApp.SERVERIP));
		MyApp.PORT = elsewhere.getLocalPort();
		HomeActivity.pushFlag = 0;
		receiver.onBind(context, 0, "appid", "u1", "c1", "2");
		// accept waits up to 15 s for the receiver's connection, so the test knows the request was
		// made before the socket closes.
		elsewhere.setSoTimeout(15000);
		elsewhere.accept().close();
		elsewhere.close();
		// Waits for the receiver's background work to end before restoring the real port, so that
		// work cannot reach the real server.
		await(() -> !HostSupport.running(HomeActivity.PushMessageReceiver.class));
		MyApp.PORT = port;
		HomeActivity.pushFlag = 0;

		startHome();
		// The next start must send the binding left untold; the test waits until the server has
		// recorded it and the pushFlag preference is true.
		await(() -> server.server.getBindings().size() == 1 && Utility.getPrefBoolean(context, "pushFlag"));
		startHome();
		startHome();

		// Two further starts must send nothing more, and the one binding carries the userId and
		// channelId kept in frontia_stub_push.
		assertEquals(1, server.server.getBindings().size());
		JSONObject binding = server.server.getBindings().get(0);
		SharedPreferences push = context.getSharedPreferences("frontia_stub_push", Context.MODE_PRIVATE);
		assertEquals(push.getString("userId", null), binding.getString("userId"));
		assertEquals(push.getString("channelId", null), binding.getString("channelId"));
	}
}
