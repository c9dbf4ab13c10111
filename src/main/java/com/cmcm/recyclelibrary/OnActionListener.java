/*
 * Callback with no arguments for a single action event.
 */
package com.cmcm.recyclelibrary;

public interface OnActionListener {
    void onAction();
}
