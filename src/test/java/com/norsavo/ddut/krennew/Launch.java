package com.norsavo.ddut.krennew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, playing the host's part under Robolectric: it opens the manifest's launcher
 * activity, starts each activity that the app asks for and runs the main looper in real time for
 * -Dseconds, printing each screen and toast as it changes. -Dtaps=second:target,... taps a list row
 * (a number), a view (an id name) or an options-menu item (an id name that no view has).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() throws Exception {
		// App logs go to stdout, so they interleave with the SCREEN, TAP and TOAST lines.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<? extends Activity> screen = start(
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// With no -Dtaps this gives one empty entry, which has no ":" and so never taps.
		String[] taps = System.getProperty("taps", "").split(",");
		int nextTap = 0;
		String shown = "";
		int toasts = 0;
		// Steps of 100 ms; the default of 12 seconds makes 120 steps.
		for (long ms = 0; ms < Long.getLong("seconds", 12) * 1000; ms += 100) {
			// Real time passes first so background threads such as network reads can progress,
			// then the looper is advanced by the same 100 ms so delayed posts fire on schedule.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// At most one started activity is taken per step; any others wait for later steps.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				// The old screen is paused and stopped but never destroyed.
				screen.pause().stop();
				screen = start(next);
			}
			// Taps run in list order, so their seconds must not decrease. An entry without ":" is
			// never passed, which blocks every tap after it.
			if (nextTap < taps.length && taps[nextTap].contains(":")
					&& ms >= 1000 * Long.parseLong(taps[nextTap].split(":")[0])) {
				tap(screen.get(), taps[nextTap++].split(":")[1]);
			}
			String now = describe(screen.get());
			if (!now.equals(shown)) {
				System.out.println("SCREEN " + (shown = now));
			}
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static void tap(Activity activity, String target) {
		System.out.println("TAP " + target);
		// Digits only mean a list row; the row number doubles as the item id.
		if (target.matches("\\d+")) {
			int row = Integer.parseInt(target);
			((AdapterView<?>) activity.findViewById(android.R.id.list)).performItemClick(null, row, row);
			return;
		}
		int id = activity.getResources().getIdentifier(target, "id", activity.getPackageName());
		View view = activity.findViewById(id);
		// An id name that no view has, including an unknown name, is sent to the options menu.
		if (view == null) {
			System.out.println("MENU " + target + " handled: " + shadowOf(activity).clickMenuItem(id));
		} else if (view.isShown()) {
			view.performClick();
		} else {
			System.out.println("TAP " + target + ": not shown");
		}
	}

	/** The activity, then each shown text and each shown view that has an id but no text. */
	private static String describe(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
		shownViews(activity.getWindow().getDecorView(), out);
		// Only the most recent dialog is looked at.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			shownViews(dialog.getWindow().getDecorView(), out.append(" | dialog:"));
		}
		return out.toString();
	}

	private static void shownViews(View view, StringBuilder out) {
		// A hidden view hides its whole subtree from the description.
		if (!view.isShown()) {
			return;
		}
		// A TextView with text is listed by its text, and a ViewGroup is described only through
		// its children, so an id is shown only for a leaf view without text.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" \"").append(((TextView) view).getText()).append('"');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shownViews(((ViewGroup) view).getChildAt(i), out);
			}
		} else if (view.getId() != View.NO_ID) {
			out.append(" (").append(view.getResources().getResourceEntryName(view.getId())).append(')');
		}
	}
}
