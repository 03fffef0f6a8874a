// Stand-in for Umeng's UmengUpdateAgent: there is no update server here, so every check answers
// "no update" (status 1, as SettingsActivity reads it) to the listener set, on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** The status reported for "no update" (0 update, 1 no update, 2 no wifi, 3 time out). */
	public static final int NO_UPDATE = 1;

	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		reportNoUpdate();
	}

	public static void forceUpdate(Context context) {
		reportNoUpdate();
	}

	/** Only called for an offered update, which never comes here: nothing to show. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}

	private static void reportNoUpdate() {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(NO_UPDATE, null);
			}
		});
	}
}
