package com.alterel.base.crash.util.logging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * ANR watchdog: the main thread beats every heartbeatInterval; when no beat comes for
 * timeoutDelay, the main thread's stack is written to the crash log.
 */
public final class Watchdog {

	/**
	 * In milliseconds: a beat each second, and five seconds without one counts as blocked.
	 */
	static long heartbeatInterval = 1000;
	static long timeoutDelay = 5000;

	Handler heartbeatHandler;
	Handler timeoutHandler;
	Runnable timeoutTask;

	public Watchdog() {
		heartbeatHandler = new Handler(Looper.getMainLooper());
		// The timeout runs on its own thread, so it can still fire while the main thread is stuck.
		HandlerThread thread = new HandlerThread("crash-watchdog");
		thread.start();
		timeoutHandler = new Handler(thread.getLooper());
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder("main thread blocked for " + timeoutDelay + " ms");
				for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
					sb.append("\n\tat ").append(element);
				}
				CrashLogger.log("anr", sb.toString());
			}
		};
	}

	public final void start() {
		heartbeatHandler.post(new HeartbeatTask(this));
	}
}
