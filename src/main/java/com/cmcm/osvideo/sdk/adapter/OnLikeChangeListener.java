package com.cmcm.osvideo.sdk.adapter;

/**
 * Notified after a comment row's like toggle, with the comment id and the new liked state.
 */
public interface OnLikeChangeListener {
    void onLikeChanged(String commentId, boolean liked);
}
