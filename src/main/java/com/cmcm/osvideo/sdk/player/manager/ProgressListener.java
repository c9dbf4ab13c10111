package com.cmcm.osvideo.sdk.player.manager;

/**
 * Single callback that receives the value passed to dispatchProgress.
 */
public interface ProgressListener {
    /**
     * 播放进度回调
     */
    void onProgress(int progress);
}
