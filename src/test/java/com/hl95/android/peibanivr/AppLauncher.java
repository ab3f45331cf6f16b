package com.hl95.android.peibanivr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hl95.android.peibanivr.util.FusionCode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StandInServer;

/**
 * Starts the app on Robolectric as a phone would, twice: first on a new phone (the first-run
 * guide), then on a phone where the app has run before (login and main menu). Prints each screen's
 * texts and writes a PNG of it under target/screens/.
 */
public class AppLauncher {

	public static void main(String[] args) {
		// Robolectric reads this property when it loads its Android classes, so it has to be set
		// before runClasses starts the runner.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * With LazyApplication ON, the application is only created at the first getApplication call,
	 * which lets launch set up storage first. NATIVE graphics gives real pixels for the PNGs.
	 */
	@RunWith(RobolectricTestRunner.class)
	@LazyApplication(LazyLoad.ON)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Phone {

		@Test
		public void newPhone() throws Exception {
			launch("new phone", false);
		}

		@Test
		public void phoneThatRanTheAppBefore() throws Exception {
			launch("app run before", true);
		}

		/**
		 * ranBefore creates the app's image folder on external storage before the application
		 * starts; the test name calls this a phone where the app has run before.
		 */
		private void launch(String name, boolean ranBefore) throws Exception {
			// This has to come before getApplication below, since the application reads the
			// storage state when it is created.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			if (ranBefore) {
				new File(Environment.getExternalStorageDirectory(), "com.hl95.android.peibanivr/image").mkdirs();
			}
			// Port 0 lets the system pick a free port; port() reports the one actually bound.
			StandInServer server = new StandInServer(0, "stubs/agents.tsv", StandInServer.KEY);
			server.start();
			FusionCode.HOST_URL = "http://127.0.0.1:" + server.port() + "/";
			System.out.println("=== " + name + " (server " + FusionCode.HOST_URL + ")");
			MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// The screen counter only names the files, for example a1, a2 for the first run and
			// b1, b2 for the second.
			for (int screen = 1; intent != null; screen++) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				runLooper();
				show(activity, (ranBefore ? "b" : "a") + screen);
				// Moves the looper's clock on 3 s so that delayed posts, such as a timed screen
				// change, run now.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
				runLooper();
				// This takes the recorded intent off the shadow; null means the screen started
				// nothing and ends the loop.
				intent = shadowOf(activity).getNextStartedActivity();
			}
			server.stop();
		}

		/** Runs the main looper for a second and a half, while replies arrive from the server. */
		private static void runLooper() throws InterruptedException {
			for (int i = 0; i < 150; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		}

		private static void show(Activity activity, String prefix) throws Exception {
			View root = activity.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(root, texts);
			System.out.println("--- " + activity.getClass().getSimpleName() + ":" + texts);
			// The decor view must already have a size; createBitmap rejects a width or height of
			// 0.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, for example
			// target/screens/a1-WelcomeActivity.png.
			File file = new File("target/screens/" + prefix + "-" + activity.getClass().getSimpleName() + ".png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("    " + file);
		}

		/**
		 * Depth first, in child order. A hidden view, or one with no visible area on screen, is
		 * skipped together with all of its children. Every TextView with non-empty text, buttons
		 * included, adds " [text]".
		 */
		private static void collectTexts(View view, StringBuilder texts) {
			if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.append(" [").append(((TextView) view).getText()).append(']');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					collectTexts(((ViewGroup) view).getChildAt(i), texts);
				}
			}
		}
	}
}
