package com.cmcm.osvideo.sdk.userlog.kinfoc;

/**
 * Holds the infoc debug switch of the about screen's debug console: while it is on, queued events
 * and server replies are written to logcat.
 */
public final class InfocReporter {

    /**
     * Made eagerly; one instance per process.
     */
    private static InfocReporter instance = new InfocReporter();

    private boolean debugEnabled = false;

    public static InfocReporter getInstance() {
        return instance;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean enabled) {
        // InfocLog reads this only at its next init, which ReportManager.queue calls before each
        // log.
        debugEnabled = enabled;
    }
}
