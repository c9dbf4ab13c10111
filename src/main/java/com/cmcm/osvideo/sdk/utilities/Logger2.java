/*
 * Wraps android.util.Log. Debug calls are dropped unless the static logLevel is 1, while error
 * calls always log.
 */
package com.cmcm.osvideo.sdk.utilities;

import android.util.Log;

/**
 * Debug lines are written only at log level 1 (set from the about screen); errors always.
 */
public final class Logger2 {
    /**
     * Public and mutable; only the value 1 turns debug output on.
     */
    public static int logLevel = 0;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void logDebug(String tag, String msg, Object... args) {
        if (logLevel == 1) {
            // With no args the message is logged as-is, so a literal '%' never reaches
            // String.format.
            Log.d(tag, args.length == 0 ? msg : String.format(msg, args));
        }
    }

    public static void logDebug(String tag, String msg, Throwable tr) {
        if (logLevel == 1) {
            Log.d(tag, msg, tr);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
