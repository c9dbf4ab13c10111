/*
 * Carries a status callback and a retry count, which the constructor always sets to 2.
 */
package com.cmcm.osvideo.sdk.userlog.kinfoc.base;

public final class ServerRequest {
    public int retryCount = 0;
    public StatusCallback callback = null;

    public ServerRequest(InfocServerControllerBase controller, int type, StatusCallback callback) {
        this.retryCount = 2;
        this.callback = callback;
    }
}
