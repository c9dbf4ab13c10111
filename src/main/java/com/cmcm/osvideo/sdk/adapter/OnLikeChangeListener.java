package com.cmcm.osvideo.sdk.adapter;

/**
 * Notified after a row's like toggle, with the video id and the new liked state.
 */
public interface OnLikeChangeListener {
    void onLikeChanged(String videoId, boolean liked);
}
