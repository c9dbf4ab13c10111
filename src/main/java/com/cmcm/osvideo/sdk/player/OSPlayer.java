package com.cmcm.osvideo.sdk.player;

import android.content.Context;
import android.os.Handler;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.facebookplayer.FaceBookPlayer;
import com.cmcm.osvideo.sdk.player.manager.VideoPanelCallback;
import com.cmcm.osvideo.sdk.player.panel.AbstractPlayer;
import com.cmcm.osvideo.sdk.player.panel2.YouTubeNativePlayer;
import com.cmcm.osvideo.sdk.player.youtubeplayer.YoutubePlayer;

/**
 * Static entry to the one current player. A player of the type asked for is kept and reused, so
 * its page view survives from one video to the next.
 */
public final class OSPlayer {

    public enum PlayerType {
        Youtube,
        Facebook,
        YoutubeNative
    }

    /**
     * At most one player exists at a time; createPlayer releases the old one before making
     * another.
     */
    private static AbstractPlayer player;

    private OSPlayer() {
    }

    /**
     * Returns the current player when it is of this type; otherwise releases it and makes a new
     * one.
     */
    public static AbstractPlayer createPlayer(Context context, PlayerType type) {
        // A reused player keeps its own context; the context passed in is then ignored.
        if (player != null && player.getPlayerType() == type) {
            return player;
        }
        // The old player is reset before the new one is built.
        release();
        if (type == PlayerType.Facebook) {
            player = new FaceBookPlayer(context);
        } else if (type == PlayerType.Youtube) {
            player = new YoutubePlayer(context);
        } else {
            // YoutubeNative, and also a null type, land here.
            player = new YouTubeNativePlayer(context);
        }
        return player;
    }

    public static AbstractPlayer getPlayer() {
        return player;
    }

    /**
     * The current player's handler, or null while there is no player.
     */
    public static Handler getHandler() {
        return player == null ? null : player.getHandler();
    }

    /**
     * True when the user paused the current player.
     */
    public static boolean isPaused() {
        return player != null && player.isPaused();
    }

    public static void play() {
        if (player != null) {
            player.play();
        }
    }

    /**
     * True while the host is moving the player between its places (the host's panel callback
     * says so); back presses and hiding wait meanwhile.
     */
    public static boolean isPlayerMoving() {
        // The controller always exists; without a host callback this is false.
        VideoPanelCallback callback = PlayerManager.getInstance().getController().getCallback();
        return callback != null && callback.isPlayerMoving();
    }

    public static void setNetworkAvailable(boolean available) {
        // A player without a web view ignores the network state.
        if (player != null && player.webPlayerView != null) {
            player.webPlayerView.setPlayerNetworkAvailable(available);
        }
    }

    /**
     * The host came back to the front: playback goes on unless the user had paused it.
     */
    public static void resume() {
        if (player != null && !player.isPaused()) {
            player.play();
        }
    }

    /**
     * The host went to the back: the page pauses, the user's pause state is kept.
     */
    public static void pause() {
        if (player != null) {
            player.pausePlayback();
        }
    }

    public static void release() {
        if (player != null) {
            // After this, getPlayer and getHandler return null, and play, pause and switchVideo do
            // nothing until createPlayer runs.
            player.reset();
            player = null;
        }
    }

    /**
     * Plays another video in the current player.
     */
    public static void switchVideo(OVideo video) {
        if (player != null) {
            player.playVideo(video);
            player.setVideo(video);
        }
    }
}
