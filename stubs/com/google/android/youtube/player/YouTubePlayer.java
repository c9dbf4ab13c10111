/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayer of the YouTube Android Player API,
 * which no registry serves (the real one plays through the YouTube app). Only the members the app
 * calls.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    void play();

    void pause();

    void setFullscreen(boolean fullscreen);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
