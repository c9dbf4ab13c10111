package com.cmcm.osvideo.sdk.player.core;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cmcm.osvideo.sdk.player.entity.PlayerEntity;

import java.util.Map;

/**
 * A frame holding the web view a player page runs in. The player drives the page only through
 * these calls.
 */
public abstract class WebPlayerView extends FrameLayout {

    public WebPlayerView(Context context) {
        super(context);
    }

    public abstract void configureSettings();

    public abstract WebView getWebView();

    public abstract void loadPage(Map<String, ?> parameters);

    public abstract void playVideo();

    public abstract void pauseVideo();

    public abstract void stopVideo();

    public abstract void clearVideo();

    public abstract void seekTo(float position);

    /**
     * startSeconds is in seconds; seekTo takes a position with no unit given here.
     */
    public abstract void cueVideoById(String videoId, float startSeconds);

    /**
     * OSPlayer.setNetworkAvailable forwards here for the current player.
     */
    public abstract void setPlayerNetworkAvailable(boolean available);

    public abstract void addJsInterface(PlayerEntity object, String name);

    public abstract void unMute();

    /**
     * Asks the page for its position; the page answers through the bridge.
     */
    public abstract void getCurrentTime();

    /**
     * Asks the page for the duration; the page answers through the bridge.
     */
    public abstract void getDuration();
}
