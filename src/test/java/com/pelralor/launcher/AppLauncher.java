/*
 * Runs the whole app once under Robolectric with native graphics. It starts CampusServer on the
 * loopback address, points MyApp's static server address and port at it, and starts the launcher
 * activity. It follows one hand-over to the next screen and lets both the clock and background
 * threads run. It then prints the screen's visible text and saves a PNG of its window under
 * target. start builds any activity from an intent's component, and printTexts walks the view
 * tree.
 */
package com.pelralor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import campusserver.CampusServer;

import com.pelralor.utils.MyApp;

/**
 * Starts the app with Robolectric as its host: the campus server stand-in on loopback, then the
 * manifest's launcher activity; prints the screen the splash hands over to and saves a screenshot.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		CampusServer server = new CampusServer(MyApp.SECRETKEY);
		server.start();
		// Set before any activity starts, since the app reads these static fields whenever it
		// talks to the server.
		MyApp.SERVERIP = "127.0.0.1";
		MyApp.PORT = server.getPort();
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity screen = start(launch);
			// Three idled seconds let the splash reach the point where it starts its next
			// activity; if it starts none, the splash itself is captured.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = start(next);
			}
			// Each round advances the main looper 50 ms and sleeps 20 ms of real time so other
			// threads can post results; 100 rounds make 5 s of looper time and about 2 s of real
			// time.
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(20);
			}
			View root = screen.getWindow().getDecorView();
			System.out.println("Screen: " + screen.getClass().getName());
			printTexts(root);
			File png = new File("target/" + screen.getClass().getSimpleName() + ".png");
			// The bitmap takes the decor view's laid-out size; NATIVE graphics mode is what makes
			// draw produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + png.getPath());
		} finally {
			// The server is stopped even when launching or drawing throws.
			server.stop();
		}
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		// asSubclass throws ClassCastException if the component is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void printTexts(View view) {
		// Hidden views are skipped with their whole subtree, so only on-screen text is printed,
		// depth first.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
