package com.cmcm.osvideo.sdk.userlog.kinfoc;

/**
 * Passed along with an infoc upload; no upload calls it.
 */
public interface InfocCallback {
}
