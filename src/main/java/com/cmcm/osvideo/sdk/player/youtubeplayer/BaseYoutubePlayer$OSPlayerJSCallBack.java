package com.cmcm.osvideo.sdk.player.youtubeplayer;

import android.webkit.JavascriptInterface;

import com.cmcm.osvideo.sdk.player.entity.OSPlayerState;
import com.cmcm.osvideo.sdk.player.entity.PlayerEntity;
import com.cmcm.osvideo.sdk.utilities.NetworkUtils;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

public class BaseYoutubePlayer$OSPlayerJSCallBack extends PlayerEntity {
  final BaseYoutubePlayer player;
  
  public BaseYoutubePlayer$OSPlayerJSCallBack(BaseYoutubePlayer player)
  {
    this.player = player;
  }
  
  @JavascriptInterface
  public void currentLoadedFraction(float loadedFraction)
  {
    ThreadUtils.post(0, new BaseYoutubePlayer$OSPlayerJSCallBack$9(this, loadedFraction));
  }
  
  @JavascriptInterface
  public void currentPlayTime(float time)
  {
    ThreadUtils.post(0, new BaseYoutubePlayer$OSPlayerJSCallBack$8(this, time));
  }
  
  @JavascriptInterface
  public void onExtra(String msg)
  {
    ThreadUtils.post(0, new BaseYoutubePlayer$OSPlayerJSCallBack$6(this, msg));
  }
  
  @JavascriptInterface
  public void onPlayRead()
  {
    ThreadUtils.post(0, new BaseYoutubePlayer$OSPlayerJSCallBack$1(this));
  }
  
  /**
   * Names are matched case-insensitively. Only the raw name string is passed on to the posted
   * task.
   */
  @JavascriptInterface
  public void onPlaybackQualityChange(String qualityName)
  {
    OSPlayerState.playerQuality quality;
    if (qualityName.equalsIgnoreCase("small")) {
      quality = OSPlayerState.playerQuality.YOUTUBE_PLAYER_QUALITY_SMALL;
    } else if (qualityName.equalsIgnoreCase("medium")) {
      quality = OSPlayerState.playerQuality.YOUTUBE_PLAYER_QUALITY_MEDIUM;
    } else if (qualityName.equalsIgnoreCase("large")) {
      quality = OSPlayerState.playerQuality.YOUTUBE_PLAYER_QUALITY_LARGE;
    } else if (qualityName.equalsIgnoreCase("hd720")) {
      quality = OSPlayerState.playerQuality.YOUTUBE_PLAYER_QUALITY_HD720;
    } else if (qualityName.equalsIgnoreCase("hd1080")) {
      quality = OSPlayerState.playerQuality.YOUTUBE_PLAYER_QUALITY_HD1080;
    } else if (qualityName.equalsIgnoreCase("highres")) {
      quality = OSPlayerState.playerQuality.YOUTUBE_PLAYER_QUALITY_HIGHRES;
    }
    ThreadUtils.post(0, new BaseYoutubePlayer$OSPlayerJSCallBack$4(this, qualityName));
  }
  
  @JavascriptInterface
  public void onPlayerError(int errorCode)
  {
    // Maps the embed's numeric error codes to errorType. Any other code leaves errorType as the
    // last error set it.
    switch (errorCode)
    {
    case 2:
      player.errorType = OSPlayerState.playerErrorType.YOUTUBE_PLAYER_ERROR_INVALID;
      break;
    case 100:
      player.errorType = OSPlayerState.playerErrorType.YOUTUBE_PLAYER_ERROR_NOTFIND;
      break;
    case 101:
      player.errorType = OSPlayerState.playerErrorType.YOUTUBE_PLAYER_ERROR_NOTALLOW;
      break;
    case 150:
      player.errorType = OSPlayerState.playerErrorType.YOUTUBE_PLAYER_ERROR_LIKENOTALLOW;
      break;
    default:
      break;
    }
    // Network type 5 replaces whatever code was mapped above with NONETWORK.
    if (NetworkUtils.getNetworkType(player.relatedSourceKey) == 5) {
      player.errorType = OSPlayerState.playerErrorType.YOUTUBE_PLAYER_ERROR_NONETWORK;
    }
    // errorType is written here on the bridge thread and read later when the posted task runs.
    ThreadUtils.post(0, new BaseYoutubePlayer$OSPlayerJSCallBack$5(this));
  }
  
  @JavascriptInterface
  public void onPlayerStateChange(int state)
  {
    // Maps -1, 0, 1, 2, 3 and 5 to player.state. Other values, such as 4, leave player.state
    // unchanged but are still forwarded as they are.
    switch (state)
    {
    case -1:
      player.state = OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_UNSTARTED;
      break;
    case 0:
      player.state = OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_ENDED;
      break;
    case 1:
      player.state = OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_PLAYING;
      // the first playback after a cue is reported as state 6
      if (player.startPending)
      {
        player.startPending = false;
        // Only the forwarded number changes to 6. player.state stays PLAYING.
        state = 6;
      }
      break;
    case 2:
      player.state = OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_PAUSED;
      break;
    case 3:
      player.state = OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_BUFFERING;
      break;
    case 5:
      player.state = OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_CUED;
      // Re-arms startPending, so the next PLAYING after a cue is forwarded as 6 again.
      player.startPending = true;
      break;
    default:
      break;
    }
    ThreadUtils.post(0, new BaseYoutubePlayer$OSPlayerJSCallBack$3(this, state));
  }
  
  @JavascriptInterface
  public void onReceiveDuration(float duration)
  {
    ThreadUtils.post(0, new BaseYoutubePlayer$OSPlayerJSCallBack$7(this, duration));
  }
  
  @JavascriptInterface
  public void onReceiveisMute(boolean mute)
  {
    ThreadUtils.post(0, new BaseYoutubePlayer$OSPlayerJSCallBack$2(this, mute));
  }
  
  @JavascriptInterface
  public void showSource(String html)
  {
    ThreadUtils.post(0, new BaseYoutubePlayer$OSPlayerJSCallBack$10(this, html));
  }
}
