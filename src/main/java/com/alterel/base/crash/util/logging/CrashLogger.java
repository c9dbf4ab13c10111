/*
 * Appends tagged lines to rotating files in a "logs" folder under the configured root directory,
 * using `java.util.logging`. A single instance is built lazily from `CrashController`'s config.
 * Its logger and file handler are only created on the first `log` call made while external storage
 * is mounted. Failures drop the line without telling the caller.
 */
package com.alterel.base.crash.util.logging;

import android.os.Environment;

import com.alterel.base.crash.CrashConfig;
import com.alterel.base.crash.CrashController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CrashLogger {

	
	/**
	 * This is static but set in the constructor, so it reflects the config given when the single
	 * instance was first created.
	 */
	private static File logDir; /// log file dir
	
	private static CrashLogger instance;

	private boolean enabled; 	

	/**
	 * Shared with `LogFormatter`, which uses it to stamp each record.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);
	private FileHandler fileHandler;
	private Logger logger;

	
	static {
		logDir = null;
		instance = null;
		
	}

	private CrashLogger(final CrashConfig config) {
		this.enabled = false;
		this.fileHandler = null;
		this.logger = null;
		logDir =  new File(config.getRootDir(), "logs");
	}

	/**
	 * 获得CrashLogger单例对象
	 */
	private static synchronized CrashLogger getInstance(final CrashConfig config) {
		// The first call decides which config is used; configs passed on later calls are ignored.
		if (instance == null) {
			synchronized (CrashLogger.class) {
				if (instance == null) {
					instance = new CrashLogger(config);
				}
			}
		}
		return instance;
	}

	public static void log(final String type, final String data) {
			CrashLogger crashLogger = getInstance(CrashController.getConfig());
			// log line
			String log = String.format("[%s]/ %s", type, data);
			// When storage is not mounted, the line is dropped and nothing is initialized.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// `initLogger` throws on failure and resets `logger` to null, so the line is lost
				// but the next call tries again.
				try {
					crashLogger.initLogger();
					if (crashLogger.logger != null) {
						crashLogger.logger.info(log);
					}
				} catch (Exception e) {
					return;
				}
			}
	}

	private synchronized void initLogger() {
		if (logger == null) {
			try { 
				if (!logDir.exists()) {
					if (logDir.mkdirs()) {
						System.err.println("CM LOG");
					}
				}
				LogFormatter formatter = new LogFormatter();
				String filename = CrashController.getConfig().getLogFileName();
				String loggername = CrashController.getConfig().getLoggerName();
				if (loggername == null || loggername.length() == 0)
					loggername = "cm.log.default";
				// `%g` is the generation number of the file. Each file holds up to 512000 bytes,
				// three files rotate, and writes append. For a configured name "crash", the files
				// are `crash0.xlog`, `crash1.xlog` and `crash2.xlog`.
				fileHandler = new FileHandler(logDir.getAbsolutePath() + "/" + filename + "%g.xlog", 512000, 3, true);
				fileHandler.setLevel(Level.ALL);
				fileHandler.setFormatter(formatter);
				// `getLogger` returns the same logger for the same name, and the handler is
				// attached to it here only once, while `logger` is still null.
				logger = Logger.getLogger(loggername);
				logger.addHandler(fileHandler);
			} catch (Exception e) {
				logger = null;
				fileHandler = null;
				throw new IllegalStateException(
						"cm operation logger init faild!");
			}
		}
	}
}
