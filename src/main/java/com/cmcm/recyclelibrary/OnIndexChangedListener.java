package com.cmcm.recyclelibrary;

/**
 * Callback receiving the new index; this interface sets no range for it.
 */
public interface OnIndexChangedListener {
    void onIndexChanged(int i);
}
