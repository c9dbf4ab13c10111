package com.cmcm.osvideo.sdk.player.core;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.utils.OSPlayFrom;

/**
 * One play request: the video, where it was started from, and the scenario and upack that the
 * reports of this play carry.
 */
public class VideoSession {
    /**
     * video and playFrom may be set directly; scenario and uPack only through their setters. All
     * start null.
     */
    public OVideo video;
    public OSPlayFrom.OVideoPlayFrom playFrom;
    private String scenario;
    private String uPack;

    public void setVideo(OVideo video) {
        this.video = video;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    /**
     * The scenario the play was started in.
     */
    public String getScenario() {
        return scenario;
    }

    public void setUPack(String uPack) {
        this.uPack = uPack;
    }

    /**
     * The upack of the list or page the play was started from.
     */
    public String getUPack() {
        return uPack;
    }
}
