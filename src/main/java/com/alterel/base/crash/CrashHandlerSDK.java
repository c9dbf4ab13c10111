/*
 * Holds crash-reporting settings in a single enum instance, filled in through setters that each
 * return the instance so calls can be chained. The fields are package-private so other classes in
 * this package can read them. `init` hands this instance and the application context to
 * `CrashController` as an `InitTask`, saves the current time through `CrashTimeUtil`, stores the
 * crash id, and then initializes the controller.
 */
package com.alterel.base.crash;

import android.content.Context;

import com.alterel.base.crash.util.CrashTimeUtil;

public enum CrashHandlerSDK {

	INSTANCE;

	String crashId;
	int versionCode;
	String channelId;
	boolean mobileRoot;
	String procName;
	boolean uiProcess;
	String fileSavePath;
	String logFileName;
	String logTagName;
	int dataVersion;

	/**
	 * These defaults stay in place until a setter runs: `versionCode` and `dataVersion` start at
	 * -1, `uiProcess` starts true, `procName` starts empty, and the other fields start null.
	 */
	private CrashHandlerSDK() {
		crashId = null;
		versionCode = -1;
		channelId = null;
		mobileRoot = false;
		uiProcess = true;
		procName = "";
		fileSavePath = null;
		logFileName = null;
		logTagName = null;
		dataVersion = -1;
	}

	public final void init(final Context context, final String crashId) {
		// Only the application context is passed on, so the caller's context, which may be an
		// Activity, is not kept by the task or the controller.
		CrashController.setInitTask(new InitTask(this, context.getApplicationContext()));

		CrashTimeUtil.saveTime(context, System.currentTimeMillis());

		// The crash id is stored before the controller is initialized, so it is already set when
		// `CrashController.init` runs.
		this.setCrashId(crashId);

		CrashController.getInstance().init(context.getApplicationContext());
	}

	public final CrashHandlerSDK setCrashId(final String id) {
		this.crashId = id;
		return this;
	}

	public final CrashHandlerSDK setVersionCode(final int versionCode) {
		this.versionCode = versionCode;
		return this;
	}

	public final CrashHandlerSDK setChannelIdString(final String channelId) {
		this.channelId = channelId;
		return this;
	}

	public final CrashHandlerSDK setMobileRoot(final boolean mobileRoot) {
		this.mobileRoot = mobileRoot;
		return this;
	}

	public final CrashHandlerSDK setProcName(final String procName) {
		this.procName = procName;
		return this;
	}

	public final CrashHandlerSDK setUiProcess(final boolean uiProcess) {
		this.uiProcess = uiProcess;
		return this;
	}
	
	public final CrashHandlerSDK setFileSavePath(final String path) {
		this.fileSavePath = path;
		return this;
	}
	
	
	public final CrashHandlerSDK setLogFileName(final String filename) {
		this.logFileName = filename;
		return this;
	}
	
	public final CrashHandlerSDK setLogTagName(final String tagname) {
		this.logTagName = tagname;
		return this;
	}
	
	public final CrashHandlerSDK setDataVersionInt(final int version) {
		this.dataVersion = version;
		return this;
	}
}
