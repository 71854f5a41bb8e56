/*
 * Helpers for Robolectric tests that face real background threads and the tab host. A test
 * typically holds the AsyncTask queue, acts, releases it, and then polls with await, which keeps
 * draining the main looper so work posted from other threads still runs.
 */
package com.pelralor.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.pelralor.li.net.NetStateService;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What Robolectric leaves to the phone: background work, and the tab host's part. */
public class HostSupport {
	/** Runs the main looper until the condition holds (AsyncTasks and threads do real work). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 s. Each turn drains the looper, checks the condition, then sleeps 20
		// ms, so the condition is checked at most about 750 times before fail.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Holds back AsyncTasks, which run one after another, until the latch is counted down. */
	public static CountDownLatch holdAsyncTasks() {
		final CountDownLatch release = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// If the test never counts the latch down, this thread stays blocked, and so
					// does every AsyncTask executed after it in the process.
					release.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return null;
			}
		}.execute();
		return release;
	}

	/** Whether some thread runs code of the class's inner classes, as the app's own threads do. */
	public static boolean running(Class<?> outer) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// The "$" suffix matches inner and anonymous classes such as Foo$1 or Foo$Worker,
				// but not frames of Foo itself.
				if (frame.getClassName().startsWith(outer.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts a tab screen the way HomeActivity's TabHost would, with the host as its parent. */
	public static <T extends Activity> T startInTab(Class<T> tabClass, Activity host) {
		ActivityController<T> controller = Robolectric.buildActivity(tabClass);
		// The parent is set before setup() so that onCreate and the later lifecycle calls already
		// see the host as getParent().
		shadowOf(controller.get()).setParent(host);
		return controller.setup().get();
	}

	/** Lets bindService reach NetStateService, as the phone does for the manifest's service. */
	public static void registerNetStateService() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetStateService.class),
				Robolectric.setupService(NetStateService.class).onBind(new Intent(app, NetStateService.class)));
	}
}
