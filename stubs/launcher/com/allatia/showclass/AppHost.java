// Stands in for the Android device under Robolectric: it launches the app from its launcher activity and
// does the system's part for it (creates the service the app starts and binds, opens the activities it
// starts, runs the main thread while the app's own threads post to it), and no more.
package com.allatia.showclass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allatia.showclass.Activity.LoadingActivity;
import com.allatia.showclass.Activity.MainActivity;
import com.allatia.showclass.Service.MyService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class AppHost {

	/** Runs the main thread until the condition holds or the time is up; says whether it holds. */
	public static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return true;
	}

	/** Runs the main thread for a while. */
	public static void run(long millis) throws Exception {
		runUntil(() -> false, millis);
	}

	/** Waits for the activity that the given one starts, and opens it as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type, long millis) throws Exception {
		final Intent[] next = new Intent[1];
		if (!runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis)) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		if (!next[0].getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + next[0].getComponent().getClassName() + ", not " + type.getName());
		}
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** The text of every TextView that is shown under the view, one per line. */
	public static String visibleText(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(visibleText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Starts the app from its launcher activity, as a tap on its icon does, and returns MainActivity once shown. */
	public static MainActivity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent serviceIntent = new Intent(app, MyService.class);
		ServiceController<MyService> service = Robolectric.buildService(MyService.class, serviceIntent).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
				service.get().onBind(serviceIntent));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		if (shadowOf(app).getNextStartedService() != null) {
			service.startCommand(0, 1);
		}
		MainActivity main = follow(loading.get(), MainActivity.class, 10000);
		if (loading.get().isFinishing()) {
			loading.pause().stop().destroy();
		}
		return main;
	}
}
