/*
 * Implements the page-event hooks for the web-based player. Each event is recorded as a FACEBOOK_*
 * playerState and, in most hooks, message 4608 is sent to the player's handler. createView builds
 * or reuses the web player view, fills the page with the video URL and registers a JSCallBack
 * under the name FacebookInterface. After that, page events flow back through BaseFaceBookPlayer's
 * tasks to these hooks. bindView, playVideo and reloadVideo start a load, and onPlayFinished,
 * reloadVideo and reset report play time.
 */
package com.cmcm.osvideo.sdk.player.facebookplayer;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.entity.OSPlayerState;
import com.cmcm.osvideo.sdk.report.V3Reporter;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

public final class FaceBookPlayer extends BaseFaceBookPlayer{

    public FaceBookPlayer(Context context) {
        super(context);
    }

    @Override
    protected final void onBufferingStarted() {
        // Buffering events that arrive before the player is ready leave playerState unchanged.
        if (isReady()) {
            playerState = OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_BUFFER;
            getHandler().sendEmptyMessage(4608);
        }
    }

    @Override
    protected final void onBufferingFinished() {
        if (isReady()) {
            playerState = OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_PLAYING;
            // Asks the page for its duration. The answer comes back through
            // JSCallBack.onUpdateDuration and reaches controller.setDuration.
            webPlayerView.getDuration();
            getHandler().sendEmptyMessage(4608);
        }
    }

    @Override
    protected final void onPlayStarted() {
        logMessage("FBfirstFrame");
        playerState = OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_PLAYING;
        getHandler().sendEmptyMessage(4608);
        if (handler != null) {
            logMessage("handler != null");
            if (controller != null && controller.isLoading()) {
                logMessage("isloading");
                // Message 4 is handled synchronously through handleMessage rather than queued, so
                // it takes effect before updateState runs.
                getHandler().handleMessage(getHandler().obtainMessage(4));
            }

            updateState();
        }

        // With seekPending set, the first frame is followed by a pause, removal of message 8 and,
        // if a controller exists, an immediate message 4. The flag is cleared first, so this
        // happens for one start only.
        if (seekPending) {
            seekPending = false;
            pausePlayback();
            if (handler != null) {
                getHandler().removeMessages(8);
            }
            if (controller != null) {
                getHandler().handleMessage(getHandler().obtainMessage(4));
            }
        }

        // startTime is taken only when playback goes on. A paused or not-ready player is paused
        // again instead, and startTime keeps its earlier value.
        if (!paused && isReady()) {
            startTime = System.currentTimeMillis();
        } else {
            pausePlayback();
        }
        logMessage("setfinish false when firstFrame");
        // Both flags are cleared once a frame plays; hasError being false lets the next createView
        // reuse the current web view.
        finished = false;
        hasError = false;
    }

    @Override
    public final void onPlayResumed() {
        // A resume that arrives after ENDED keeps the ENDED state, but updateState still runs.
        if (playerState != OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_ENDED) {
            playerState = OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_PLAYING;
            getHandler().sendEmptyMessage(4608);
        }
        updateState();
    }

    @Override
    protected final void onPlayFinished() {
        // Play time is reported before loadStartTime and currentProgress are zeroed below.
        reportPlayTime();
        playerState = OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_ENDED;
        getHandler().sendEmptyMessage(4608);
        if (handler != null) {
            getHandler().removeMessages(8);
            getHandler().removeMessages(1);
            getHandler().sendEmptyMessage(64);
        }
        logMessage("setfinish true when finishplayFB");
        finished = true;
        preparing = false;
        loadStartTime = 0;
        currentProgress = 0;
    }

    @Override
    protected final void onPaused() {
        playerState = OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_PAUSE;
        if (getHandler() != null) {
            getHandler().sendEmptyMessage(4608);
        }
    }

    @Override
    protected final void onError() {
        // hasError makes the next createView discard the current web view and build a new one.
        hasError = true;
        playerState = OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_ERROR;
        getHandler().sendEmptyMessage(4608);
    }

    @Override
    protected final void updateCurrentTime(int time) {
        // Progress is stored even when not ready; only the controller update waits for isReady.
        currentProgress = time;
        if (isReady()) {
            controller.setProgressAsync(time);
        }
    }

    @Override
    protected final void updateCurrentTime() {
        // Only triggers the page. The value arrives later through JSCallBack.getCurrentTime and
        // updateCurrentTime(int).
        if (webPlayerView != null) {
            webPlayerView.getCurrentTime();
        }
    }

    @Override
    public final void setVolume(float volume) {
    }

    @Override
    public final void bindView(Object container, Object data) {
        logMessage("bindview");
        super.bindView(container, data);
        PlayerManager.getInstance();
        resetPlayer();
        prepareSurface();
        startLoading();
        onStart();
        started = true;
        loadStartTime = System.currentTimeMillis();
        if (handler != null) {
            getHandler().sendEmptyMessage(2);
        }
        // bindView accepts a missing playItem here, whereas playVideo dereferences it
        // unconditionally.
        if (playItem != null) {
            V3Reporter.reportContent(playItem.getScenario(), playItem.getUPack(), playItem.video);
        }
    }

    @Override
    public final void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
        // Showing or hiding the player makes the next start event count as a first play.
        isFirstPlay = true;
        if (userVisible) {
            // When shown, removeView is deferred by 550 ms on the UI thread; when hidden, it runs
            // at once.
            ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
                @Override
                public void run() {
                    removeView();
                }
            }, 550);
        } else {
            removeView();
        }
    }

    @Override
    protected final void createView(OVideo oVideo) {
        logMessage("createView");
        removeView();
        // A web view is kept across calls and rebuilt only when none exists or the last playback
        // reported an error.
        if (webPlayerView == null || hasError) {
            logMessage("createview and resumeTimer facebook");
            removeView();
            webPlayerView = new FaceBookPlayerWebView(context) {
                // Swallows all touches so the page cannot be interacted with
                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    return true;
                }
            };
            // resumeTimers is global to WebView in the process, so it also resumes JavaScript
            // timers paused for any other WebView.
            webPlayerView.getWebView().onResume();
            webPlayerView.getWebView().resumeTimers();
        }

        PlayerManager.getInstance().getPlayerViewManager().setPlayerView(webPlayerView);
        // On a freshly built view this has no effect, because setPlayerNetworkAvailable acts only
        // after a play or pause task has set loaded.
        webPlayerView.setPlayerNetworkAvailable(true);

        configureWebView();
        // TextUtils.isEmpty is true for null and for length zero, so the body URL is used only
        // when the original URL is missing or blank; otherwise the original URL wins.
        String playUrl = TextUtils.isEmpty(oVideo.getOriginalUrl()) ? oVideo.getBodyUrl() : oVideo.getOriginalUrl();
        loadVideo(playUrl);
        // A new callback is registered on every call, under the same name that
        // FaceBookWebView.destroy removes.
        jsInterface = new JSCallBack(this);
        webPlayerView.addJsInterface(jsInterface, "FacebookInterface");
    }

    @Override
    public final void playVideo(OVideo oVideo) {
        // playItem must be non-null by the time super.playVideo returns, since the report below
        // dereferences it without a check.
        super.playVideo(oVideo);
        reloadVideo(oVideo);
        V3Reporter.reportContent(playItem.getScenario(), playItem.getUPack(), oVideo);
    }

    @Override
    protected final void reloadVideo(OVideo oVideo) {
        // The current video's play time is reported before createView loads the new one.
        reportPlayTime();
        createView(oVideo);
        PlayerManager.getInstance().getPlayerViewManager().refreshViews();
        onStart();
    }

    @Override
    public final OSPlayer.PlayerType getPlayerType() {
        return OSPlayer.PlayerType.Facebook;
    }

    @Override
    public final OSPlayerState.playerState getPlayerState() {
        return playerState;
    }

    @Override
    protected final void setPlayerState(OSPlayerState.playerState state) {
        this.playerState = state;
    }

    @Override
    public final boolean isPlaying() {
        // Buffering, paused, ended and error states all count as not playing.
        return playerState == OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_PLAYING;
    }

    @Override
    public final int getPriority() {
        return 75;
    }

    @Override
    public final boolean isPaused() {
        // Returns the paused flag, which is tracked separately from playerState.
        return paused;
    }

    @Override
    public final void reset() {
        super.reset();

        if (controller != null) {
            reportPlayTime();
        }
    }
}
