// Stand-in for AndBase's AbLogUtil: debug logs through android.util.Log, optionally with the time since prepareLog.
package com.ab.util;

import android.os.SystemClock;
import android.util.Log;

public class AbLogUtil {

	private static long sStartTime = SystemClock.elapsedRealtime();

	/** Marks the start time that d(..., true) measures from. */
	public static void prepareLog(Class<?> clazz) {
		sStartTime = SystemClock.elapsedRealtime();
	}

	/** Logs msg under the class name; with showTime, adds the ms since prepareLog. */
	public static void d(Class<?> clazz, String msg, boolean showTime) {
		if (showTime) {
			msg = msg + " (" + (SystemClock.elapsedRealtime() - sStartTime) + "ms)";
		}
		Log.d(clazz.getSimpleName(), msg);
	}
}
