/*
 * Static, process-wide settings: enabled starts false and reportType starts as "5", while the
 * three id and key strings stay null until some code assigns them.
 */
package com.cmcm.osvideo.sdk;

public final class SdkSettings {
    public static boolean enabled;
    public static String reportType;
    public static String v3ProductId;
    public static String youtubeApiKey;
    public static String productId;

    static {
        enabled = false;
        reportType = "5";
    }

    public static void init() {
    }
}
