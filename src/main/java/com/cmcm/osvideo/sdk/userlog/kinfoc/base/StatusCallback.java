/*
 * Listener that each ServerRequest carries; onStateChanged receives a boolean state.
 */
package com.cmcm.osvideo.sdk.userlog.kinfoc.base;

public interface StatusCallback {
    void onStateChanged(boolean state);
}
