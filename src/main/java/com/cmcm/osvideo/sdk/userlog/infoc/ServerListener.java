package com.cmcm.osvideo.sdk.userlog.infoc;

import com.cmcm.osvideo.sdk.userlog.kinfoc.base.StatusCallback;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.VirtualCommonBase;

/**
 * Records the time of the last batch report once the server took the queued events.
 */
public final class ServerListener implements StatusCallback {

    @Override
    public void onStateChanged(boolean sent) {
        // Only on success; a failed flush leaves the earlier timestamp as it was.
        if (sent) {
            VirtualCommonBase.getInstance().setTimestamp(System.currentTimeMillis());
        }
    }
}
