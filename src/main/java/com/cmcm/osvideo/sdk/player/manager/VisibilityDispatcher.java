package com.cmcm.osvideo.sdk.player.manager;

public final class VisibilityDispatcher {

    private VisibilityListener     listener;

    /**
     * Replaces any listener set before; passing null makes later dispatches do nothing.
     */
    public final void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * The visibility is dropped when no listener is set. Only one listener is held at a time.
     */
    public final void dispatchVisibility(int visibility) {
        if (listener != null) {
            listener.onVisibilityChanged(visibility);
        }
    }
}
