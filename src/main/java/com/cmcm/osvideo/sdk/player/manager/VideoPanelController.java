/*
 * Holds at most one host callback and forwards collapse and expand requests to its hide and open
 * hooks; with no callback set, both requests are ignored.
 */
package com.cmcm.osvideo.sdk.player.manager;

public final class VideoPanelController {

    private VideoPanelCallback callback;

    public final void setCallback(VideoPanelCallback callback) {
        this.callback = callback;
    }

    public final VideoPanelCallback getCallback() {
        return this.callback;
    }

    public final void collapsePanel() {
        if (callback != null) {
            callback.onPanelHide();
        }
    }

    public final void expandPanel() {
        if (callback != null) {
            callback.onPanelOpen();
        }
    }

    /**
     * Drops the callback; the next host to attach sets its own.
     */
    public final void clear() {
        callback = null;
    }
}
