/*
 * Carries events from the web page player back into the Java player. A JSCallBack object is
 * registered with the web view. Each of its @JavascriptInterface methods wraps its argument in a
 * small Runnable and posts it to the UI thread, where the task logs the event and calls the
 * matching abstract hook that a subclass implements. The isFirstPlay flag and playerState are the
 * shared state. A start-playing event goes to onPlayStarted while isFirstPlay is set and to
 * onPlayResumed after that, and a finished playback sets the flag again. loadVideo and
 * configureWebView forward to the inherited webPlayerView.
 */
package com.cmcm.osvideo.sdk.player.facebookplayer;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.cmcm.osvideo.sdk.player.entity.OSPlayerState;
import com.cmcm.osvideo.sdk.player.entity.PlayerEntity;
import com.cmcm.osvideo.sdk.player.panel.AbstractPlayer;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFaceBookPlayer extends AbstractPlayer {
    // Set until the next "start playing" callback after a load or a finished playback.
    protected boolean isFirstPlay = true;
    /**
     * Starts as FACEBOOK_PLAYER_STATE_IDEL. Subclass hooks move it between FACEBOOK_* states, and
     * FaceBookPlayer returns it from getPlayerState, which the control panel reads to choose
     * between play and pause.
     */
    protected OSPlayerState.playerState playerState = OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_IDEL;

    /**
     * Each abstract hook is invoked by one of the JSCallBack tasks on the UI thread, after that
     * task has logged the event.
     */
    protected abstract void onBufferingFinished();

    protected abstract void onBufferingStarted();

    protected abstract void onError();

    protected abstract void onPaused();

    public abstract void onPlayResumed();

    protected abstract void onPlayStarted();

    protected abstract void onPlayFinished();

    /**
     * Receives the int that the page passed to JSCallBack.getCurrentTime, unchanged.
     */
    protected abstract void updateCurrentTime(int time);

    public BaseFaceBookPlayer(Context context) {
        super(context);
    }

    /**
     * FaceBookPlayerWebView.loadPage reads this key and calls toString on its value, so a null URL
     * throws there.
     */
    protected final void loadVideo(String videoUrl) {
        Map parameters = new HashMap();
        parameters.put("videoUrl", videoUrl);
        this.webPlayerView.loadPage(parameters);
    }

    /**
     * Applies FaceBookPlayerWebView.configureSettings, which among other things enables
     * JavaScript. FaceBookPlayer.createView calls it before loadVideo so the page's scripts can
     * run.
     */
    protected final void configureWebView() {
        this.webPlayerView.configureSettings();
    }

    @Override
    public final void logMessage(String message) {
        // Keeps the superclass logging and also writes every message to the debug log under the
        // FBPlayer tag.
        super.logMessage(message);
        Logger2.logDebug("FBPlayer", message);
    }

    public static class JSCallBack extends PlayerEntity {
        /**
         * Strong reference to the player; every task reaches the player's hooks and fields through
         * it.
         */
        final BaseFaceBookPlayer player;

        public JSCallBack(BaseFaceBookPlayer player) {
            this.player = player;
        }

        @JavascriptInterface
        public void onStartBuffering(String message) {
            ThreadUtils.post(ThreadUtils.THREAD_UI, new StartBufferingTask(this, message));
        }

        @JavascriptInterface
        public void onFinishBuffering(String message) {
            ThreadUtils.post(ThreadUtils.THREAD_UI, new FinishBufferingTask(this, message));
        }

        @JavascriptInterface
        public void onStartPlaying(String message) {
            ThreadUtils.post(ThreadUtils.THREAD_UI, new StartPlayingTask(this, message));
        }

        @JavascriptInterface
        public void onFinishPlaying(String message) {
            ThreadUtils.post(ThreadUtils.THREAD_UI, new FinishPlayingTask(this, message));
        }

        @JavascriptInterface
        public void onPaused(String message) {
            ThreadUtils.post(ThreadUtils.THREAD_UI, new PausedTask(this, message));
        }

        @JavascriptInterface
        public void onUpdateDuration(float duration) {
            ThreadUtils.post(ThreadUtils.THREAD_UI, new DurationTask(this, duration));
        }

        @JavascriptInterface
        public void onError(String message) {
            ThreadUtils.post(ThreadUtils.THREAD_UI, new ErrorTask(this, message));
        }

        /**
         * Called by the page to deliver a time value, not to fetch one. The value travels through
         * CurrentTimeTask into updateCurrentTime(int).
         */
        @JavascriptInterface
        public void getCurrentTime(int time) {
            ThreadUtils.post(ThreadUtils.THREAD_UI, new CurrentTimeTask(this, time));
        }

        /**
         * Each task captures the callback and the page's argument when it is posted, so the UI
         * thread sees exactly the value the page sent.
         */
        private static final class StartBufferingTask implements Runnable {
            private JSCallBack callback;
            private String message;

            StartBufferingTask(JSCallBack callback, String message) {
                this.callback = callback;
                this.message = message;
            }

            @Override
            public final void run() {
                this.callback.player.logMessage("On Start Buffer : " + this.message);
                this.callback.player.onBufferingStarted();
            }
        }

        private static final class FinishBufferingTask implements Runnable {
            private JSCallBack callback;
            private String message;

            FinishBufferingTask(JSCallBack callback, String message) {
                this.callback = callback;
                this.message = message;
            }

            @Override
            public final void run() {
                this.callback.player.logMessage("On Finish Buffer : " + this.message);
                this.callback.player.onBufferingFinished();
            }
        }

        private static final class StartPlayingTask implements Runnable {
            private JSCallBack callback;
            private String message;

            StartPlayingTask(JSCallBack callback, String message) {
                this.callback = callback;
                this.message = message;
            }

            @Override
            public final void run() {
                this.callback.player.logMessage("On Start Playing : " + this.message);
                // First start after a load or a finish. onPlayStarted always runs, and
                // handleFirstPlay runs only if the player is not paused. Example: the page starts
                // while paused is true, so onPlayStarted runs, handleFirstPlay is skipped, and
                // isFirstPlay becomes false; the next start event then goes to onPlayResumed.
                if (this.callback.player.isFirstPlay) {
                    this.callback.player.onPlayStarted();
                    if (!this.callback.player.paused) {
                        this.callback.player.handleFirstPlay();
                    }
                    // Cleared even when handleFirstPlay was skipped, so this path will not call it
                    // again until isFirstPlay is set anew.
                    this.callback.player.isFirstPlay = false;
                    return;
                }
                this.callback.player.onPlayResumed();
            }
        }

        private static final class FinishPlayingTask implements Runnable {
            private JSCallBack callback;
            private String message;

            FinishPlayingTask(JSCallBack callback, String message) {
                this.callback = callback;
                this.message = message;
            }

            @Override
            public final void run() {
                this.callback.player.logMessage("On Finish Playing : " + this.message);
                // Set before onPlayFinished so that the next start event, for example on a replay,
                // is handled as a first play again.
                this.callback.player.isFirstPlay = true;
                this.callback.player.onPlayFinished();
            }
        }

        private static final class PausedTask implements Runnable {
            private JSCallBack callback;
            private String message;

            PausedTask(JSCallBack callback, String message) {
                this.callback = callback;
                this.message = message;
            }

            @Override
            public final void run() {
                this.callback.player.logMessage("On Paused : " + this.message);
                this.callback.player.onPaused();
            }
        }

        private static final class DurationTask implements Runnable {
            private JSCallBack callback;
            private float duration;

            DurationTask(JSCallBack callback, float duration) {
                this.callback = callback;
                this.duration = duration;
            }

            @Override
            public final void run() {
                this.callback.player.logMessage("onUpdateDuration : " + this.duration);
                // A duration that arrives before the player is ready is dropped, not queued.
                // FaceBookPlayer asks the page for the duration again each time buffering finishes
                // while ready.
                if (this.callback.player.isReady()) {
                    this.callback.player.controller.setDuration(this.duration);
                }
            }
        }

        private static final class ErrorTask implements Runnable {
            private JSCallBack callback;
            private String message;

            ErrorTask(JSCallBack callback, String message) {
                this.callback = callback;
                this.message = message;
            }

            @Override
            public final void run() {
                this.callback.player.logMessage("On Error : " + this.message);
                this.callback.player.onError();
            }
        }

        private static final class CurrentTimeTask implements Runnable {
            private JSCallBack callback;
            private int time;

            CurrentTimeTask(JSCallBack callback, int time) {
                this.callback = callback;
                this.time = time;
            }

            @Override
            public final void run() {
                this.callback.player.logMessage("CurrentTime is " + this.time);
                // FaceBookPlayer stores this as currentProgress and pushes it to the controller
                // only when ready.
                this.callback.player.updateCurrentTime(this.time);
            }
        }
    }
}
