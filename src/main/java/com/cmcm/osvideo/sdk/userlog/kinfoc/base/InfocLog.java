package com.cmcm.osvideo.sdk.userlog.kinfoc.base;

import android.util.Log;

import com.cmcm.osvideo.sdk.userlog.kinfoc.InfocReporter;

/**
 * Infoc logcat lines, written only while the infoc debug switch is on.
 */
public final class InfocLog {

    /**
     * Off until init, so log prints nothing before the first init.
     */
    private static boolean enabled = false;

    /**
     * Takes the current state of the debug switch.
     */
    public static void init() {
        // A snapshot: a later toggle needs another init.
        enabled = InfocReporter.getInstance().isDebugEnabled();
    }

    public static void log(String msg) {
        if (enabled) {
            Log.d("infoc", msg);
        }
    }
}
