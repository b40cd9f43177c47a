/*
 * Runs the app's launch path in Robolectric from a plain main method, which runs the start test
 * through JUnitCore and turns its result into the process exit code. The start test brings up the
 * RecordsApiStandIn server and builds the manifest's launcher activity. It then lets the paused
 * main looper run three seconds so the splash sends its next intent, and builds that screen from
 * it. show prints each screen's class, action bar title and visible texts, and writes a PNG of its
 * decor view into the folder passed in the appstart.dir property.
 */
package com.cytario.paloaltoinspectionrequest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.RecordsApiStandIn;

/**
 * The app's start, not a test (the test run does not pick it up): starts the launcher activity from
 * the manifest in Robolectric against the stand-ins, waits out the splash, then prints each screen
 * shown with its visible texts and saves a screenshot of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		// the test runs in Robolectric's own class loader, so the folder travels as a property
		System.setProperty("appstart.dir", args.length > 0 ? args[0] : "target");
		// JUnitCore runs the one test method here, and each failure's trace is printed to standard
		// out rather than thrown.
		Result result = new JUnitCore().run(AppStart.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		// Exit code 0 on success and 1 on any failure, so a calling script can tell the two apart.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		RecordsApiStandIn standIn = TestSupport.startStandIn();
		System.out.println("Records-API stand-in at " + standIn.url());
		try {
			// The launcher class is read from the manifest's launch intent rather than named here,
			// so the run follows whichever activity the manifest declares.
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity splash = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			show(splash, "splash");
			// Robolectric's main looper is paused, so the splash's delayed start fires only when
			// three seconds are idled here; getNextStartedActivity then hands back the intent it
			// sent.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(splash).getNextStartedActivity();
			// Robolectric records started intents without running them, so the next screen is
			// built from that intent here.
			Activity search = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			show(search, "search");
		} finally {
			// The server is stopped in finally, so it goes down even when building or drawing a
			// screen throws.
			standIn.stop();
		}
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName()
				+ (activity.getActionBar() != null && activity.getActionBar().isShowing() ? " [" + activity.getActionBar().getTitle() + "]" : ""));
		printTexts(root);
		// Width and height are floored at 1 because a view that was not laid out reports 0, and
		// createBitmap rejects a size of 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The folder comes from the property set in main, falling back to target when the test is
		// run without main; the name search gives start-search.png.
		File file = new File(System.getProperty("appstart.dir", "target"), "start-" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden view ends the walk for its whole subtree, since isShown is false for every
		// child of a hidden parent.
		if (!view.isShown()) return;
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty text falls back to the hint, so an empty input field prints its prompt; a
			// view with neither prints nothing.
			CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (text != null && text.length() > 0) System.out.println("  " + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
