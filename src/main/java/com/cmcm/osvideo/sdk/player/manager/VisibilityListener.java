package com.cmcm.osvideo.sdk.player.manager;

/**
 * Single callback that receives the value passed to dispatchVisibility.
 */
public interface VisibilityListener {
    /**
     * The visibility for the player layout: View.VISIBLE, INVISIBLE or GONE.
     */
    void onVisibilityChanged(int visibility);
}
