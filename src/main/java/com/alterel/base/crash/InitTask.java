package com.alterel.base.crash;

import android.content.Context;

import java.io.File;

/**
 * Builds the controller's config from the SDK's settings when the controller initialises.
 */
final class InitTask implements Runnable {

	private CrashHandlerSDK sdk;
	private Context context;

	/**
	 * The settings are read in run(), not here.
	 */
	InitTask(CrashHandlerSDK sdk, Context context) {
		this.sdk = sdk;
		this.context = context;
	}

	@Override
	public final void run() {
		// Without a save path the logs go under the app's files directory. A file name, when set,
		// starts the name of each log file in the logs directory.
		File rootDir = sdk.fileSavePath != null ? new File(sdk.fileSavePath) : context.getFilesDir();
		String logFileName = sdk.logFileName != null ? sdk.logFileName : "";
		// The tag name is passed as is, null included. Only the path and file name get defaults.
		CrashController.setConfig(new CrashConfig(rootDir, logFileName, sdk.logTagName));
	}
}
