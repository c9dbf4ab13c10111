package com.cmcm.osvideo.sdk.utilities;

/**
 * Declaration order fixes ordinal() values, so reordering changes any stored or compared ordinal.
 */
public enum ProcessUtil$ProcessType {
    PROCESS_UI,
    PROCESS_VIDEO_SDK_SERVICE,
    PROCESS_CRASH,
    PROCESS_LEAK_CANARY,
    PROCESS_BACKGROUND_CRASH
}
