package com.cmcm.osvideo.sdk.player.youtubeplayer;

import android.content.Context;

import com.cmcm.osvideo.sdk.player.entity.OSPlayerState;
import com.cmcm.osvideo.sdk.player.panel.AbstractPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for players that drive the YouTube embed through webPlayerView. Subclasses receive the
 * abstract callbacks below from tasks posted with ThreadUtils.post.
 */
public abstract class BaseYoutubePlayer extends AbstractPlayer {

    /**
     * While true, the next PLAYING report from the page is forwarded as state 6 instead of 1. It
     * is cleared by that report and set again by a CUED report.
     */
    boolean startPending;
    protected OSPlayerState.playerState state;
    protected OSPlayerState.playerErrorType errorType = OSPlayerState.playerErrorType.YOUTUBE_PLAYER_ERROR_INVALID;

    public BaseYoutubePlayer(Context context) {
        super(context);
        state = OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_UNSTARTED;
        OSPlayerState.playerQuality quality = OSPlayerState.playerQuality.YOUTUBE_PLAYER_QUALITY_DEFAULT;
        // Starts true so that the very first playback is reported as state 6.
        startPending = true;
    }

    abstract protected void onStateChanged(int newState);

    abstract protected void onDurationReceived(float duration);

    abstract protected void onErrorOccurred(int errorCode);

    abstract protected void onPlayTimeChanged(float time);

    protected final void clearHandler() {
        webPlayerView.configureSettings();
    }


    /**
     * 加载视频
     * @param videoid 视频ID
     */
    protected final void loadVideo(String videoid){
        // The options passed to webPlayerView.load hold "videoId" plus a nested "playerVars" map
        // whose values are all strings.
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("videoId", videoid);

        Map<String, String> playVars = new HashMap<String, String>();
        // Flags are "0"/"1" strings. For example, controls "0" hides the embed's own controls and
        // autoplay "1" starts playback once loaded.
        playVars.put("controls", "0");
        playVars.put("playsinline", "1");
        playVars.put("autohide", "1");
        playVars.put("showinfo", "0");
        playVars.put("iv_load_policy", "3");
        playVars.put("modestbranding", "1");
        playVars.put("autoplay", "1");

        opts.put("playerVars", playVars);
        webPlayerView.loadPage(opts);
    }

}
