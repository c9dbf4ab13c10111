package com.cmcm.osvideo.sdk.player.youtubeplayer;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Toast;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.entity.OSPlayerState;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.report.Reportable;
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
   * started and startTime are set only after the views are reset and prepared and onStart has run.
   */
  @Override public final void startPlayback(Object obj, Object data) {
    super.startPlayback(obj, data);
    PlayerManager.getInstance();
    resetPlayState();
    resetViews();
    prepareViews();
    onStart();
    started = true;
    startTime = System.currentTimeMillis();

    // The check is on the handler field, but the message is sent through getPlayHandler().
    if (handler != null) {
      getPlayHandler().sendEmptyMessage(2);
    }
    if (playItem != null) {
      V3Reporter.reportContent(playItem.getChannel(), playItem.getPosition(),
          (Reportable) playItem.video);
    }
  }

  /**
   * Creates the web view on first use or when needsRecreate is set. Otherwise it reuses the view:
   * it resumes the view and its timers, cues the video at 0 and plays.
   */
  @Override protected final void loadVideo(OVideo video) {
    String videoId = video.getVideoId();
    logStep("createyoutubeview");
    if (webPlayerView == null) {
      logStep("createyoutubefirstView");
      createWebView(videoId);
    } else if (needsRecreate) {
      logStep("createWebViewWhtnOutTime");
      createWebView(videoId);
      container.removeView(webPlayerView);
    } else {
      webPlayerView.getWebView().onResume();
      webPlayerView.getWebView().resumeTimers();
      webPlayerView.cueVideoById(videoId, 0f);
      webPlayerView.playVideo();
    }
  }

  private void createWebView(String videoId) {
    beforeCreateWebView();
    // Consumes every touch, so the page itself never receives one.
    webPlayerView = new YoutubePlayWebView(relatedSourceKey) {
      @Override public final boolean dispatchTouchEvent(MotionEvent event) {
        return true;
      }
    };
    PlayerManager.getInstance().getPlayerViewManager().addPlayerView(webPlayerView);
    webPlayerView.getWebView().onResume();
    webPlayerView.getWebView().resumeTimers();

    webPlayerView.setPlayerNetworkAvailable(true);

    afterCreateWebView();
    jsCallback = new BaseYoutubePlayer.OSPlayerJSCallBack(this);
    // The name must match the one used by the onPageFinished script and by
    // YoutubeWebView.destroy(). It is registered before loadVideoById so the page can call back.
    webPlayerView.addJsInterface(jsCallback, "OSPlayerInter");
    // A null id falls back to a fixed video id.
    if (videoId == null) {
      loadVideoById("5A67zP0feEk");
    } else {
      loadVideoById(videoId);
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
   * clears needsRecreate.
   */
  @Override public final void onStateChanged(int newState) {
    switch (newState) {
      case 0:
        if (handler != null) {
          getPlayHandler().removeMessages(8);
          getPlayHandler().removeMessages(1);
          getPlayHandler().sendEmptyMessage(64);
        }
        seekable = true;
        videoLoaded = false;
        startTime = 0;
        currentSecond = 0;
        break;
      case 1:
        if (handler != null) {
          getPlayHandler().removeMessages(8);
          getPlayHandler().sendEmptyMessage(512);
        }
        break;
      case 5:
        resumePending = false;
        break;
      case 6:
        if (handler != null) {
          if (controller != null && controller.isActive()) {
            getPlayHandler().handleMessage(getPlayHandler().obtainMessage(4));
          }
          getPlayHandler().sendEmptyMessage(512);
        }
        if (resumePending) {
          resumePending = false;
          finishPlayback();
          if (handler != null) {
            getPlayHandler().removeMessages(8);
          }
          controller.isLoading();
        }
        // If paused or not ready, playback finishes here. Otherwise only the pause time is
        // recorded.
        if (paused || !isReady()) {
          finishPlayback();
          if (!started) {
            onPlayNotStarted();
          }
          if (controller != null) {

            controller.playShowAnimations();
          }
        } else {
          pausedAt = System.currentTimeMillis();
        }
        seekable = false;
        needsRecreate = false;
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
      logStep("unMute");
    }

    // The toast appears only at log level 1.
    if (Logger2.logLevel == 1) {
      Toast.makeText(relatedSourceKey, "errorType is : " + reason, Toast.LENGTH_SHORT).show();
    }

    VideoStatsReporter.reportVideoPlayFail(playItem, reason);
  }

  @Override protected final void onDurationReceived(float seconds) {
    if (isReady()) {
      controller.updateTime(seconds);
    }
  }

  @Override protected final void onPlayTimeChanged(float seconds) {
    // Truncates toward zero, so 12.9 becomes 12.
    currentSecond = (int) seconds;
    if (isReady()) {
      controller.setDuration(seconds);
    }
  }

  @Override public final void onResume2() {
    super.onResume2();

    if (controller != null) {

      reportPlayTime();
    }
  }

  @Override protected final void prepareVideo(OVideo data) {
    super.cueVideo(data);
    reportPlayTime();

    webPlayerView.cueVideoById(data.getVideoId(), 0f);

    onStart();
  }

  @Override public final void cueVideo(OVideo video) {
    if (video != null) {
      prepareVideo(video);
      V3Reporter.reportContent(playItem.getChannel(), playItem.getPosition(), (Reportable) video);
    }
  }

  /**
   * Ignored unless seekable. Seeking re-cues the current video at the position and then plays it.
   */
  @Override public final void seekTo(float position) {
    if (seekable) {
      getPlayHandler().sendEmptyMessage(2);
      webPlayerView.cueVideoById(playItem.video.getVideoId(), position);
      webPlayerView.playVideo();
    }
  }

  @Override public final int getDuration() {
    return playItem.video.getDuration();
  }

  @Override public final boolean isReady2() {
    return paused;
  }
}
