/*
 * Runs as a JUnit test so that Robolectric can supply the Android runtime, and main passes the
 * command line through a system property because the runner builds the test class itself. The
 * launcher activity comes first, then the activity it starts, then the commands. The main looper
 * is drained after each command, so its dialogs and toasts appear before the next one runs.
 */
package org.belvaren.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import org.belvaren.MainActivity.AndroidInterface;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The start: runs the app on Robolectric's Android. It opens the launcher activity as Android's
 * launcher does, lets the splash pass into the Unity activity, then does the game scripts' part
 * with the commands given: init, music, pay INDEX, exit (confirmed), and sim IMSI (the device's
 * SIM card). Each message to Unity and each toast is printed as it comes.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private static final String COMPONENT = "Main";
	/**
	 * How many of the shown toasts have been printed, so idle prints only new ones.
	 */
	private int toastsShown = 0;

	public static void main(String[] args) {
		System.setProperty("start.args", String.join(" ", args));
		Result result = JUnitCore.runClasses(Launcher.class);
		if (!result.wasSuccessful()) {
			System.out.println(result.getFailures());
		}
		// Robolectric's main thread never ends by itself.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity logo = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("started " + launcher.getSimpleName());

		Intent next = null;
		// Polls up to 100 times at 100 ms, about 10 s, for the splash to start the next activity;
		// if none comes, next stays null and the line after the loop throws, failing the test.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(app).getNextStartedActivity();
		}
		Class<? extends Activity> unity = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(unity, next).setup().get();
		System.out.println("after the splash: " + unity.getSimpleName() + " (splash finished: " + logo.isFinishing() + ")");

		// With no arguments the property is empty, and split gives a single empty word, which the
		// loop skips.
		String[] words = System.getProperty("start.args", "").trim().split("\\s+");
		for (int i = 0; i < words.length; i++) {
			String command = words[i];
			if (command.isEmpty()) {
				continue;
			}
			// Used only to echo the argument; the word is taken below with ++i, and a missing one
			// throws ArrayIndexOutOfBoundsException.
			boolean withArgument = command.equals("pay") || command.equals("sim");
			System.out.println("> " + command + (withArgument && i + 1 < words.length ? " " + words[i + 1] : ""));
			if (command.equals("init")) {
				AndroidInterface.init(activity);
			} else if (command.equals("music")) {
				AndroidInterface.isMusicEnabled(activity, COMPONENT);
			} else if (command.equals("pay")) {
				AndroidInterface.BillingReq(activity, Integer.parseInt(words[++i]), COMPONENT);
			} else if (command.equals("exit")) {
				AndroidInterface.exit(activity, COMPONENT);
				// Runs the exit request so its dialog exists before the latest dialog is looked up
				// and confirmed.
				idle();
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			} else if (command.equals("sim")) {
				// The permission is granted first, so that reading the subscriber id isn't
				// refused.
				shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
				shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(words[++i]);
			} else {
				System.out.println("unknown command " + command + " (init, music, pay INDEX, exit, sim IMSI)");
			}
			idle();
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			// The text is read by field name from the toast's shadow, since Toast itself has no
			// getter for it.
			Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text");
			System.out.println("toast: " + text);
		}
	}
}
