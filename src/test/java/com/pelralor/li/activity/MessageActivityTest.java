/*
 * Exercises the message tab hosted inside HomeActivity, with no campus server answering. Each test
 * starts from two unread messages saved for one school, then drives the list by clicking or
 * long-pressing rows. After each step it checks the screens that were started, the database and
 * the home badge. Rows are looked up by their title text after the main looper is drained, so list
 * refreshes posted to the looper are visible. The badge is read after every step because opening,
 * marking read or deleting must recount the school's unread messages: the count shows as text, and
 * the badge hides at zero.
 */
package com.pelralor.li.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import com.ixrazo.nis.njust.R;
import com.pelralor.li.db.MessageDB;
import com.pelralor.li.dialog.ConfirmDialog;
import com.pelralor.li.dialog.MessageMenuDialog;
import com.pelralor.li.model.Message;
import com.pelralor.li.net.NetStateService;
import com.pelralor.li.utility.Constant;
import com.pelralor.li.utility.Utility;
import com.pelralor.testsupport.CampusServerRule;
import com.pelralor.testsupport.HostSupport;
import com.pelralor.webview.MessageNewsWebView;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	/**
	 * School id stored in preferences and on every saved message; the tab and stored() both filter
	 * messages by it, so the two must match for rows to appear.
	 */
	private static final int SCHOOL = 10288;
	private static final String NEWS_URL = "http://127.0.0.1/news/1";

	@Rule
	public CampusServerRule server = CampusServerRule.none();

	private final Application app = RuntimeEnvironment.getApplication();
	private HomeActivity home;
	private MessageActivity screen;
	private ListView list;

	@Before
	public void startMessageTab() {
		// Written before any screen starts, so the tab and the badge load this school's messages
		// on their first pass.
		Utility.setPrefInt(app, Constant.PK.UNIVERSITY_ID, SCHOOL);
		List<Message> messages = new ArrayList<Message>();
		// A detail URL of "n" is expected to open the plain text screen; the news message below
		// carries a real URL and opens the web page screen.
		messages.add(message("放假通知", "国庆放假七天", "n"));
		messages.add(message("校园新闻", "新图书馆开放", NEWS_URL));
		// Messages go straight to the database, which is closed before the screens start so their
		// first load reads them; readed is never set, and the badge count of 2 relies on its
		// default meaning unread.
		MessageDB db = new MessageDB(app);
		db.open();
		db.saveMessages(messages);
		db.close();

		// Registered before the activities are built, since the screens bind to the net state
		// service as they start.
		HostSupport.registerNetStateService();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The message tab runs as a child of home, so the badge it updates lives on home's views,
		// not on the tab.
		screen = HostSupport.startInTab(MessageActivity.class, home);
		// Draining the main looper lets posted list loading finish before the list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) screen.findViewById(R.id.list);
	}

	/**
	 * Builds an unread message for SCHOOL with an empty image URL; readed keeps its default.
	 */
	private static Message message(String title, String outline, String detailURL) {
		Message m = new Message();
		m.title = title;
		m.outline = outline;
		m.detailURL = detailURL;
		m.imgURL = "";
		m.universityID = SCHOOL;
		return m;
	}

	/**
	 * Idles first so adapter refreshes after a click or delete have landed, then matches rows by
	 * title; fail throws, so the trailing null is never returned.
	 */
	private View row(String title) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				return row;
			}
		}
		fail("no row " + title);
		return null;
	}

	private void click(String title) {
		View row = row(title);
		// performItemClick needs the adapter position, and the id is passed as the same number;
		// e.g. the second row gives position 1 and id 1.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
	}

	/**
	 * Opens a fresh connection on each call, so assertions see what the screen wrote to the
	 * database rather than its in-memory list.
	 */
	private List<Message> stored() {
		MessageDB db = new MessageDB(app);
		db.open();
		List<Message> messages = db.getMessages(SCHOOL);
		db.close();
		return messages;
	}

	/**
	 * Returns null when no message has this title, so a following .readed access throws instead of
	 * failing an assertion.
	 */
	private Message stored(String title) {
		for (Message m : stored()) {
			if (m.title.equals(title)) {
				return m;
			}
		}
		return null;
	}

	private TextView messageBadge() {
		return (TextView) home.findViewById(R.id.message_badge);
	}

	@Test
	public void opensTextMessageOrNewsPageAndMarksThemRead() {
		assertEquals("2", messageBadge().getText().toString());

		// Opening a message marks it read in the database and drops the badge from 2 to 1 before
		// the text screen is checked.
		click("放假通知");
		Intent text = shadowOf(app).getNextStartedActivity();
		assertEquals(TextMessageActivity.class.getName(), text.getComponent().getClassName());
		assertEquals(1, stored("放假通知").readed);
		assertEquals("1", messageBadge().getText().toString());
		// The captured intent is replayed into TextMessageActivity to check that it carries the
		// title and outline.
		TextMessageActivity shown = Robolectric.buildActivity(TextMessageActivity.class, text).setup().get();
		assertEquals("放假通知", ((TextView) shown.findViewById(R.id.title)).getText().toString());
		assertEquals("国庆放假七天", ((TextView) shown.findViewById(R.id.message)).getText().toString());

		// A message with a real detail URL opens the web page screen instead, passing the URL and
		// the title as url and name extras; with both messages read, the badge hides.
		click("校园新闻");
		Intent news = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageNewsWebView.class.getName(), news.getComponent().getClassName());
		assertEquals(NEWS_URL, news.getStringExtra("url"));
		assertEquals("校园新闻", news.getStringExtra("name"));
		assertEquals(View.GONE, messageBadge().getVisibility());

		// the page keeps no passwords; a phone link on it asks before dialling, and the page stays
		WebView page = (WebView) Robolectric.buildActivity(MessageNewsWebView.class, news).setup().get()
				.findViewById(R.id.messageNewsItWebview);
		assertFalse(page.getSettings().getSavePassword());
		// Returning true means the web view does not load the tel: link itself.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:02584315000"));
		// The dialog text embeds the number that follows the tel: prefix of the link.
		assertEquals("您是否需要拨打 02584315000 吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dial_phone)).getText().toString());
	}

	/**
	 * Long-presses a row and returns the menu labels in order; the menu depends on the message's
	 * state, so a read message no longer offers mark-as-read.
	 */
	private List<String> longPress(String title) {
		row(title).performLongClick();
		MessageMenuDialog dialog = (MessageMenuDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView menu = (ListView) dialog.findViewById(R.id.lv_menu);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			items.add((String) menu.getAdapter().getItem(i));
		}
		return items;
	}

	/**
	 * Clicks every entry matching the label and then expects the dialog to have dismissed itself;
	 * an unknown label clicks nothing and fails on the dismissal check.
	 */
	private void chooseMenu(String item) {
		MessageMenuDialog dialog = (MessageMenuDialog) ShadowDialog.getLatestDialog();
		ListView menu = (ListView) dialog.findViewById(R.id.lv_menu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (item.equals(menu.getAdapter().getItem(i))) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			}
		}
		assertFalse(dialog.isShowing());
	}

	@Test
	public void longPressMenuMarksReadThenDeletes() {
		assertEquals(Arrays.asList("标记为已读", "删除"), longPress("放假通知"));
		chooseMenu("标记为已读");
		assertEquals(1, stored("放假通知").readed);
		assertEquals(0, stored("校园新闻").readed);
		assertEquals("1", messageBadge().getText().toString());

		// Once a message is read, only delete is offered; deleting it leaves one unread message,
		// so the badge stays at 1.
		assertEquals(Arrays.asList("删除"), longPress("放假通知"));
		chooseMenu("删除");
		assertEquals(1, stored().size());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1", messageBadge().getText().toString());

		// Deleting the last, unread message empties both the database and the list and hides the
		// badge.
		longPress("校园新闻");
		chooseMenu("删除");
		assertEquals(0, stored().size());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, messageBadge().getVisibility());
	}

	@Test
	public void backAsksBeforeExitingAndCancelKeepsTheScreen() {
		// Back does not finish at once; it shows a confirm dialog with the exit message.
		screen.onBackPressed();
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.msg_exit),
				((TextView) dialog.findViewById(R.id.msg)).getText().toString());

		// The negative button dismisses the dialog without finishing the screen.
		dialog.findViewById(R.id.negative).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(screen.isFinishing());
	}
}
