package com.cmcm.osvideo.sdk.player.panel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.core.PlayerCallback;
import com.cmcm.osvideo.sdk.player.core.VideoSession;
import com.cmcm.osvideo.sdk.player.core.WebPlayerView;
import com.cmcm.osvideo.sdk.player.entity.OSPlayerState;
import com.cmcm.osvideo.sdk.player.entity.PlayerEntity;
import com.cmcm.osvideo.sdk.player.facebookplayer.FaceBookControlPanel;
import com.cmcm.osvideo.sdk.player.manager.VideoContainerManager;
import com.cmcm.osvideo.sdk.player.manager.VideoModeManager;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.player.youtubeplayer.YoutubeControlPanel;
import com.cmcm.osvideo.sdk.utilities.Logger2;

/**
 * Base of the players. Bound to a container, it puts its page view and a control panel in it and
 * drives the panel from its handler as the page reports playback. Messages: 1 progress tick,
 * 2 loading starts, 4 loading ends, 8 hide the controls, 16 detail mode, 32 small panel mode,
 * 64 playback ended, 512 playing, 2048 back pressed in full screen, 4608 Facebook state changed.
 */
public abstract class AbstractPlayer implements PlayerCallback {
    public Context context;
    public WebPlayerView webPlayerView;
    protected Handler handler;
    public SmallPanel controller;
    protected VideoSession playItem;
    protected ViewGroup container;
    // The bridge object the page calls.
    protected PlayerEntity jsInterface;
    // Paused by the user; a pause of the host leaves it as it is.
    public boolean paused;
    protected boolean started;
    protected long loadStartTime;
    protected long startTime;
    // Seconds.
    protected int currentProgress;
    protected boolean finished;
    protected boolean preparing;
    protected boolean hasError;
    protected boolean seekPending;

    public AbstractPlayer(Context context) {
        this.context = context;
        // The handler runs on the main looper, so every message reaches the panel on the UI
        // thread, whichever thread sent it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        updateCurrentTime();
                        // Re-posts itself every 1000 ms, so the tick runs until message 1 is
                        // removed.
                        sendEmptyMessageDelayed(1, 1000);
                        break;
                    case 2:
                        preparing = true;
                        controller.onLoadingStart();
                        break;
                    case 4:
                        preparing = false;
                        controller.onLoadingEnd();
                        break;
                    case 8:
                        controller.hideControls();
                        break;
                    case 16:
                        PlayerManager.getInstance().getVideoModeManager().setPanelMode(VideoModeManager.panelMode.DETAIL);
                        break;
                    case 32:
                        PlayerManager.getInstance().getVideoModeManager().setPanelMode(VideoModeManager.panelMode.SMALL_PANEL);
                        break;
                    case 64:
                        controller.prepareProgress();
                        controller.playShowAnimations();
                        break;
                    case 512:
                        // Playing: the icon follows, the progress ticks, and the controls hide
                        // after 3 s unless something cancels message 8 first.
                        controller.updatePlayButton(null);
                        // Removing first keeps a single tick loop. Without it, each 512 would
                        // start another chain that re-posts itself, and the ticks would multiply.
                        removeMessages(1);
                        sendEmptyMessage(1);
                        // Restarts the 3 s countdown from this message.
                        removeMessages(8);
                        sendEmptyMessageDelayed(8, 3000);
                        break;
                    case 2048:
                        exitFullScreen();
                        break;
                    case 4608:
                        controller.updatePlayStateIcon();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Does nothing for a null view or one with no parent. A view must leave its parent before
     * another ViewGroup can add it.
     */
    private static void detach(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Sends a message to the current player's handler.
     */
    public static void sendPlayerMessage(int what) {
        // Static: this goes to whatever handler OSPlayer.getHandler returns, which need not be
        // this instance's.
        OSPlayer.getHandler().sendEmptyMessage(what);
    }

    public Handler getHandler() {
        return handler;
    }

    public abstract OSPlayer.PlayerType getPlayerType();

    protected abstract void setPlayerState(OSPlayerState.playerState state);

    /**
     * Makes the page view if needed and loads the video in it.
     */
    protected abstract void createView(OVideo video);

    /**
     * Plays another video in the page view already there.
     */
    protected abstract void reloadVideo(OVideo video);

    /**
     * container is the FrameLayout to play in, or the id of it in the host activity; data is the
     * PlayerEntityData to play.
     */
    public void bindView(Object container, Object data) {
        // An Integer is looked up in the host, so context must then be an Activity. An unknown id
        // leaves container null.
        this.container = container instanceof Integer
                ? (ViewGroup) ((Activity) context).findViewById((Integer) container)
                : (ViewGroup) container;
        // data must be a VideoSession, or this cast throws.
        playItem = (VideoSession) data;
    }

    /**
     * Clears what an earlier play left: its messages, pause, progress and panel.
     */
    protected void resetPlayer() {
        // Drops every pending message, ending the tick loop and any pending hide.
        handler.removeCallbacksAndMessages(null);
        paused = false;
        finished = false;
        seekPending = false;
        currentProgress = 0;
        // Null until the first startLoading.
        if (controller != null) {
            detach(controller.getView());
            controller.onRelease();
        }
    }

    protected void onPrepare() {
    }

    /**
     * Readies the page view for the video and starts loading it.
     */
    protected void prepareSurface() {
        // The subclass hook runs before the page view is made.
        onPrepare();
        createView(playItem.video);
    }

    /**
     * Binds a new control panel over the page view and puts both in the container.
     */
    protected void startLoading() {
        // Every type but Facebook gets the YouTube panel.
        controller = getPlayerType() == OSPlayer.PlayerType.Facebook
                ? new FaceBookControlPanel(context) : new YoutubeControlPanel(context);
        controller.videoContainer = webPlayerView;
        controller.bind(this);
        VideoContainerManager views = PlayerManager.getInstance().getPlayerViewManager();
        // The container is cast to FrameLayout here, so bindView must have been given one.
        views.bindViews(webPlayerView, (FrameLayout) container, controller.getView());
        views.refreshViews();
    }

    /**
     * A video starts: its progress begins at 0.
     */
    protected void onStart() {
        currentProgress = 0;
        finished = false;
    }

    /**
     * Reports how far the video was played, once a load has started it.
     */
    protected void reportPlayTime() {
        // 0 means no load started, so nothing is reported. Whenever it is not 0, controller must
        // be set.
        if (loadStartTime != 0) {
            VideoStatsReporter.reportVideoPlayEnd(playItem, currentProgress, controller.getProgressPercent());
        }
    }

    /**
     * Takes the page view out of the container it is in.
     */
    protected void removeView() {
        detach(webPlayerView);
    }

    /**
     * Asks the page for its position; the answer comes back through the bridge.
     */
    protected void updateCurrentTime() {
        webPlayerView.getCurrentTime();
    }

    /**
     * The page plays: loading ends if it had not, and the panel follows.
     */
    protected void updateState() {
        if (controller.isLoading()) {
            // Handled at once on the calling thread, not queued. So preparing is already false
            // before the 512 below is handled.
            handler.handleMessage(handler.obtainMessage(4));
        }
        handler.sendEmptyMessage(512);
    }

    /**
     * The page plays though the player was never started or is released: it is stopped.
     */
    protected void onPlayNotStarted() {
        webPlayerView.stopVideo();
    }

    public void logMessage(String message) {
        Logger2.logDebug("OSPlayer", message);
    }

    /**
     * The page is ready or plays for the first time. It may have started muted, as pages that
     * play by themselves do, so the sound is turned on.
     */
    public void handleFirstPlay() {
        webPlayerView.unMute();
    }

    public void play() {
        paused = false;
        webPlayerView.playVideo();
    }

    public void pause() {
        paused = true;
        pausePlayback();
    }

    /**
     * Pauses the page without marking a pause of the user.
     */
    public void pausePlayback() {
        webPlayerView.pauseVideo();
    }

    /**
     * Keeps the position the user asked for. A seek asked while loading holds the page paused at
     * its first frame.
     */
    public void seekTo(float position) {
        // Whole seconds: 12.7 is kept as 12.
        currentProgress = (int) position;
        // True only for a seek asked while loading; a later seek outside loading clears it.
        seekPending = preparing;
    }

    public void setProgress(float progress) {
        currentProgress = (int) progress;
        // The panel gets the unrounded value.
        controller.setProgressAsync(progress);
    }

    /**
     * Moves the page to the position kept by seekTo or setProgress.
     */
    public void seekToProgress() {
        webPlayerView.seekTo(currentProgress);
    }

    public VideoSession getItem() {
        return playItem;
    }

    public void setVideo(OVideo video) {
        playItem.setVideo(video);
    }

    /**
     * Switches to another video: what the user paused before plays again.
     */
    public void playVideo(OVideo video) {
        // Only clears the pause here; subclasses load the video.
        paused = false;
    }

    /**
     * Plays the session's video anew through the host, which picks the player for its type.
     */
    public void restart() {
        PlayerManager.getInstance().getController().getCallback().onVideoChange(playItem);
    }

    /**
     * Back from the detail page to the small player.
     */
    public void onBackClick() {
        VideoSDKManager.getInstance().getVideoDetailController().onBackPressed(context);
    }

    /**
     * Back pressed in full screen.
     */
    public void exitFullScreen() {
        controller.exitFullScreen(false);
    }

    /**
     * Bound and not released: page reports are taken only then.
     */
    public boolean isReady() {
        return started;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        // False while loading, after the end, when paused by the user, or once reset.
        return started && !paused && !finished && !preparing;
    }

    /**
     * Hidden from the user the page pauses; shown again it plays on unless the user paused it.
     */
    public void setUserVisible(boolean userVisible) {
        if (!userVisible) {
            // pausePlayback leaves paused false, so showing the view again resumes.
            pausePlayback();
        } else if (!paused) {
            webPlayerView.playVideo();
        }
    }

    /**
     * Seconds, as the page reported them to the panel.
     */
    public int getDuration() {
        // Fractions of a second are dropped.
        return (int) controller.duration;
    }

    public int getPriority() {
        return 0;
    }

    /**
     * The page plays at the system volume.
     */
    public void setVolume(float volume) {
    }

    /**
     * Stops the player and takes its views out; the panel stays bound for the last report.
     */
    public void reset() {
        // Messages go first, so no tick asks a stopped page for its time.
        handler.removeCallbacksAndMessages(null);
        if (webPlayerView != null) {
            pausePlayback();
            webPlayerView.stopVideo();
            webPlayerView.clearVideo();
            removeView();
        }
        if (controller != null) {
            // controller is not cleared, so getDuration and reportPlayTime can still read it.
            controller.onDetached();
            detach(controller.getView());
        }
        // isReady is false from here on.
        started = false;
    }
}
