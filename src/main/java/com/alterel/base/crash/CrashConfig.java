/*
 * Read-only crash log settings: InitTask builds one from the SDK's values, with an empty string
 * for an unset file name, and CrashController puts its "logs" folder under the root directory.
 */
package com.alterel.base.crash;

import java.io.File;

/**
 * Where and under which names the crash logs are written.
 */
public class CrashConfig {

	private File rootDir;
	private String logFileName;
	private String loggerName;

	CrashConfig(File rootDir, String logFileName, String loggerName) {
		this.rootDir = rootDir;
		this.logFileName = logFileName;
		this.loggerName = loggerName;
	}

	public File getRootDir() {
		return rootDir;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public String getLoggerName() {
		return loggerName;
	}
}
