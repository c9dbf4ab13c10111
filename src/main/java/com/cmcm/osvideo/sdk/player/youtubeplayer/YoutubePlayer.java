package com.cmcm.osvideo.sdk.player.youtubeplayer;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Toast;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.entity.OSPlayerState;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.report.V3Reporter;
import com.cmcm.osvideo.sdk.utilities.Logger2;

/**
 * YouTube player built on YoutubePlayWebView. Page events arrive through OSPlayerJSCallBack
 * registered as OSPlayerInter.
 */
public final class YoutubePlayer extends BaseYoutubePlayer {

  public YoutubePlayer(Context context) {
    super(context);
  }

  @Override protected final void onPrepare() {

  }

  @Override public final OSPlayer.PlayerType getPlayerType() {
    return OSPlayer.PlayerType.Youtube;
  }

  /**
   * started and loadStartTime are set only after the views are reset and prepared and onStart has run.
   */
  @Override public final void bindView(Object container, Object data) {
    super.bindView(container, data);
    PlayerManager.getInstance();
    resetPlayer();
    prepareSurface();
    startLoading();
    onStart();
    started = true;
    loadStartTime = System.currentTimeMillis();

    // The check is on the handler field, but the message is sent through getHandler().
    if (handler != null) {
      getHandler().sendEmptyMessage(2);
    }
    if (playItem != null) {
      V3Reporter.reportContent(playItem.getScenario(), playItem.getUPack(),
          playItem.video);
    }
  }

  /**
   * Creates the web view on first use or when hasError is set. Otherwise it reuses the view:
   * it resumes the view and its timers, cues the video at 0 and plays.
   */
  @Override protected final void createView(OVideo video) {
    String videoId = video.getVideoId();
    logMessage("createyoutubeview");
    if (webPlayerView == null) {
      logMessage("createyoutubefirstView");
      createWebView(videoId);
    } else if (hasError) {
      logMessage("createWebViewWhtnOutTime");
      container.removeView(webPlayerView);
      createWebView(videoId);
    } else {
      webPlayerView.getWebView().onResume();
      webPlayerView.getWebView().resumeTimers();
      webPlayerView.cueVideoById(videoId, 0f);
      webPlayerView.playVideo();
    }
  }

  private void createWebView(String videoId) {
    removeView();
    // Consumes every touch, so the page itself never receives one.
    webPlayerView = new YoutubePlayWebView(context) {
      @Override public final boolean dispatchTouchEvent(MotionEvent event) {
        return true;
      }
    };
    PlayerManager.getInstance().getPlayerViewManager().setPlayerView(webPlayerView);
    webPlayerView.getWebView().onResume();
    webPlayerView.getWebView().resumeTimers();

    webPlayerView.setPlayerNetworkAvailable(true);

    configureWebView();
    jsInterface = new OSPlayerJSCallBack(this);
    // The name must match the one used by the onPageFinished script and by
    // YoutubeWebView.destroy(). It is registered before loadVideo so the page can call back.
    webPlayerView.addJsInterface(jsInterface, "OSPlayerInter");
    // A null id falls back to a fixed video id.
    if (videoId == null) {
      loadVideo("5A67zP0feEk");
    } else {
      loadVideo(videoId);
    }
  }

  @Override public final OSPlayerState.playerState getPlayerState() {
    return state;
  }

  @Override protected final void setPlayerState(OSPlayerState.playerState playerState) {
    this.state = playerState;
  }

  /**
   * State 0 clears the load and time fields and allows seeking. State 6 disallows seeking and
   * clears hasError.
   */
  @Override public final void onStateChanged(int newState) {
    switch (newState) {
      case 0:
        if (handler != null) {
          getHandler().removeMessages(8);
          getHandler().removeMessages(1);
          getHandler().sendEmptyMessage(64);
        }
        finished = true;
        preparing = false;
        loadStartTime = 0;
        currentProgress = 0;
        break;
      case 1:
        if (handler != null) {
          getHandler().removeMessages(8);
          getHandler().sendEmptyMessage(512);
        }
        break;
      case 5:
        seekPending = false;
        break;
      case 6:
        if (handler != null) {
          if (controller != null && controller.isLoading()) {
            getHandler().handleMessage(getHandler().obtainMessage(4));
          }
          getHandler().sendEmptyMessage(512);
        }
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
        // If paused or not ready, playback is paused here. Otherwise only the play start time is
        // recorded.
        if (paused || !isReady()) {
          pausePlayback();
          if (!started) {
            onPlayNotStarted();
          }
          if (controller != null) {

            controller.playShowAnimations();
          }
        } else {
          startTime = System.currentTimeMillis();
        }
        finished = false;
        hasError = false;
        break;
      default:
        break;
    }
  }

  @Override protected final void onErrorOccurred(int reason) {
    // For this error the player tries unMute. Every error is still reported below.
    if (reason
        == OSPlayerState.playerErrorType.YOUTUBE_PLAYER_EOORO_VIDOEMUTED.error) {
      webPlayerView.unMute();
      logMessage("unMute");
    }

    // The toast appears only at log level 1.
    if (Logger2.logLevel == 1) {
      Toast.makeText(context, "errorType is : " + reason, Toast.LENGTH_SHORT).show();
    }

    VideoStatsReporter.reportVideoPlayFail(playItem, reason);
  }

  @Override protected final void onDurationReceived(float seconds) {
    if (isReady()) {
      controller.setDuration(seconds);
    }
  }

  @Override protected final void onPlayTimeChanged(float seconds) {
    // Truncates toward zero, so 12.9 becomes 12.
    currentProgress = (int) seconds;
    if (isReady()) {
      controller.setProgressAsync(seconds);
    }
  }

  @Override public final void reset() {
    super.reset();

    if (controller != null) {

      reportPlayTime();
    }
  }

  @Override protected final void reloadVideo(OVideo video) {
    super.playVideo(video);
    reportPlayTime();

    webPlayerView.cueVideoById(video.getVideoId(), 0f);

    onStart();
  }

  @Override public final void playVideo(OVideo video) {
    if (video != null) {
      reloadVideo(video);
      V3Reporter.reportContent(playItem.getScenario(), playItem.getUPack(), video);
    }
  }

  /**
   * Ignored unless finished. Seeking re-cues the current video at the position and then plays it.
   */
  @Override public final void seekTo(float position) {
    if (finished) {
      getHandler().sendEmptyMessage(2);
      webPlayerView.cueVideoById(playItem.video.getVideoId(), position);
      webPlayerView.playVideo();
    }
  }

  @Override public final int getDuration() {
    return playItem.video.getDuration();
  }

  @Override public final boolean isPaused() {
    return paused;
  }
}
