package com.cmcm.osvideo.sdk.player.manager;

public final class ProgressDispatcher {

    private ProgressListener     listener;

    public final void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Progress is dropped when no listener is set. Only one listener is held at a time.
     */
    public final void dispatchProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}
