package com.cmcm.recyclelibrary;

/**
 * Callback receiving the pull-to-refresh header's new pull distance in pixels, 0 once closed.
 */
public interface OnHeaderPositionChangeListener {
    /**
     * Called on every change, including each step of a pull.
     */
    void onPositionChange(int offset);
}
