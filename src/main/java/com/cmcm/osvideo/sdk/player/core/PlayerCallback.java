package com.cmcm.osvideo.sdk.player.core;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.entity.OSPlayerState;

/**
 * What a control panel asks of the player it is bound to.
 */
public interface PlayerCallback {

    OSPlayerState.playerState getPlayerState();

    void play();

    void pause();

    void seekTo(float position);

    void setProgress(float progress);

    VideoSession getItem();

    void setVideo(OVideo video);

    /**
     * OSPlayer.switchVideo calls playVideo and then setVideo with the same video.
     */
    void playVideo(OVideo video);

    boolean isReady();

    void onBackClick();
}
