package com.cmcm.osvideo.sdk.player.manager;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.core.VideoSession;

/**
 * Host hooks for panel visibility and video lifecycle, plus lookups for the next and the previous
 * video.
 */
public interface VideoPanelCallback {

    void onPanelHide();

    void onPanelClose();

    void onPanelOpen();

    void onVideoStart(VideoSession session);
    void onVideoChange(VideoSession session);
    void onVideoPause(VideoSession session);
    void onVideoEnd(VideoSession session);

    OVideo getNextVideo(VideoSession session);

    OVideo getPreviousVideo(VideoSession session);

    boolean isPlayerMoving();

}
