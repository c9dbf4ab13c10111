/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayerSupportFragment of the YouTube Android
 * Player API, which no registry serves (the real one plays through the YouTube app). It hands the
 * listener a player that keeps the video and the play, pause and full-screen state it is given.
 */
package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * Ignores the key and always succeeds at once; the real one can fail.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    public static final class Player implements YouTubePlayer {
        public String videoId;
        public boolean playing;
        public boolean fullscreen;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            playing = true;
        }

        @Override
        public void play() {
            playing = true;
        }

        @Override
        public void pause() {
            playing = false;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }
    }
}
