/*
 * Holds only the ProcessType enum, naming the kinds of app process.
 */
package com.cmcm.osvideo.sdk.utilities;

public final class ProcessUtil {

    public enum ProcessType {
        PROCESS_UI,
        PROCESS_VIDEO_SDK_SERVICE,
        PROCESS_CRASH,
        PROCESS_LEAK_CANARY,
        PROCESS_BACKGROUND_CRASH
    }
}
