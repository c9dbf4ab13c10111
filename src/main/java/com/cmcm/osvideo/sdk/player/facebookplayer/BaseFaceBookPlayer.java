package com.cmcm.osvideo.sdk.player.facebookplayer;

import android.content.Context;

import com.cmcm.osvideo.sdk.player.entity.OSPlayerState;
import com.cmcm.osvideo.sdk.player.panel.AbstractPlayer;
import com.cmcm.osvideo.sdk.utilities.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Facebook player base. The abstract hooks below are called from runnables that the JavaScript
 * callbacks post through ThreadUtils.
 */
public abstract class BaseFaceBookPlayer extends AbstractPlayer {
    // Set until the next "start playing" callback after a load or a finished playback.
    protected boolean isFirstPlay = true;
    protected OSPlayerState.playerState playerState = OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_IDEL;

    protected abstract void onBufferingFinished();

    protected abstract void onBufferingStarted();

    protected abstract void onError();

    protected abstract void onPaused();

    public abstract void onPlayResumed();

    protected abstract void onPlayStarted();

    protected abstract void onPlayFinished();

    protected abstract void updateCurrentTime(int i);

    public BaseFaceBookPlayer(Context context) {
        super(context);
    }

    /**
     * FaceBookPlayerWebView.loadPage reads this key and calls toString on its value, so a null id
     * throws there.
     */
    protected final void loadVideo(String videoId) {
        Map hashMap = new HashMap();
        hashMap.put("videoUrl", videoId);
        this.webPlayerView.loadPage(hashMap);
    }

    protected final void clearHandler() {
        this.webPlayerView.configureSettings();
    }

    /**
     * Logs through the superclass first, then again at debug level under the tag FBPlayer.
     */
    @Override
    public final void logMessage(String message) {
        super.logMessage(message);
        Logger2.logDebug("FBPlayer", message);
    }
}
