package com.alterel.base.crash;

import android.content.Context;
import android.util.Log;

import com.alterel.base.crash.util.logging.CrashLogger;
import com.alterel.base.crash.util.logging.Watchdog;

import java.io.File;

/**
 * The crash handler: writes each uncaught exception to the crash log, then hands it on to the
 * handler that was installed before.
 */
public class CrashController implements Thread.UncaughtExceptionHandler {

	/**
	 * Lazy singleton. getInstance is synchronized, so only one instance is ever built.
	 */
	private static CrashController instance = null;
	/**
	 * Static and never cleared, so a second init runs the task again and rebuilds the config.
	 */
	private static Runnable initTask = null;
	private static CrashConfig config = null;

	private Context context = null;
	private File logDir = null;
	private Thread.UncaughtExceptionHandler previousHandler = null;
	private Watchdog watchdog = null;

	public static synchronized CrashController getInstance() {
		if (instance == null) {
			instance = new CrashController();
		}
		return instance;
	}

	public static void setInitTask(Runnable task) {
		initTask = task;
	}

	public static CrashConfig getConfig() {
		return config;
	}

	static void setConfig(CrashConfig crashConfig) {
		config = crashConfig;
	}

	/**
	 * Runs the registered init task, which builds the config, then installs the handler and the
	 * ANR watchdog.
	 */
	public final void init(Context context) {
		this.context = context;
		if (initTask != null) {
			initTask.run();
		}
		// Config must be set by now, by the init task or setConfig. It is read without a null
		// check.
		logDir = new File(config.getRootDir(), "logs");
		// A second init must not chain the handler to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		// One watchdog per controller, however often init is called.
		if (watchdog == null) {
			watchdog = new Watchdog();
			watchdog.start();
		}
	}

	public final Context getContext() {
		return context;
	}

	public final String getLogDirPath() {
		return logDir.getAbsolutePath();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		CrashLogger.log("crash", thread.getName() + "\n" + Log.getStackTraceString(ex));
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
