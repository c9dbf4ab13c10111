package com.alterel.base.crash.util;

import android.content.Context;

/**
 * Keeps the time the crash handler was started.
 */
public final class CrashTimeUtil {

	public static void saveTime(Context context, long time) {
		// apply() saves in the background. Reads in this process see the value at once.
		context.getSharedPreferences("crash_sdk", Context.MODE_PRIVATE).edit().putLong("start_time", time).apply();
	}
}
