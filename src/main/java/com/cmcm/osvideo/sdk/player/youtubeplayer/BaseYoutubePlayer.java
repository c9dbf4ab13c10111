/*
 * Bridges a web-page YouTube player to Java. loadVideo sends a video id and fixed player
 * parameters to the page. The page then reports events back through the JavaScript interface
 * methods of OSPlayerJSCallBack. Each of those methods wraps its argument in a small Runnable
 * posted to the UI thread through ThreadUtils, and the Runnable logs the event and/or forwards it
 * to the player. Error and state codes are first mapped into the player's errorType and state
 * fields on the calling thread, so those fields are shared between the JavaScript side and the UI
 * thread, while startPending carries cue-then-play information across separate calls.
 */
package com.cmcm.osvideo.sdk.player.youtubeplayer;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.cmcm.osvideo.sdk.player.entity.OSPlayerState;
import com.cmcm.osvideo.sdk.player.entity.PlayerEntity;
import com.cmcm.osvideo.sdk.player.panel.AbstractPlayer;
import com.cmcm.osvideo.sdk.utilities.NetworkUtils;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply the four abstract hooks. Within this file they are called only from tasks
 * posted to ThreadUtils.THREAD_UI, so they run on the UI thread.
 */
public abstract class BaseYoutubePlayer extends AbstractPlayer {

    /**
     * True from construction and again after every cued event (code 5). The first playing event
     * that follows clears it, so only one play per cue is marked.
     */
    boolean startPending;
    /**
     * Holds the last state mapped by onPlayerStateChange and starts as UNSTARTED. Codes outside
     * the switch, such as 4, leave it unchanged.
     */
    protected OSPlayerState.playerState state;
    /**
     * Starts as INVALID and is overwritten only in onPlayerError. An unrecognised error code
     * therefore leaves whatever type an earlier call set.
     */
    protected OSPlayerState.playerErrorType errorType = OSPlayerState.playerErrorType.YOUTUBE_PLAYER_ERROR_INVALID;

    public BaseYoutubePlayer(Context context) {
        super(context);
        state = OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_UNSTARTED;
        startPending = true;
    }

    abstract protected void onStateChanged(int newState);

    abstract protected void onDurationReceived(float duration);

    abstract protected void onErrorOccurred(int errorCode);

    abstract protected void onPlayTimeChanged(float time);

    /**
     * The settings themselves are applied inside webPlayerView; this method is final, so
     * subclasses cannot replace it.
     */
    protected final void configureWebView() {
        webPlayerView.configureSettings();
    }


    /**
     * 加载视频
     * @param videoId 视频ID
     */
    protected final void loadVideo(String videoId){
        // The options passed to webPlayerView.loadPage hold "videoId" plus a nested "playerVars" map
        // whose values are all strings.
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("videoId", videoId);

        Map<String, String> playVars = new HashMap<String, String>();
        // These are standard YouTube embed parameters: controls 0 and showinfo 0 hide the embedded
        // controls and title, and playsinline 1 keeps playback inside the page rather than
        // fullscreen.
        playVars.put("controls", "0");
        playVars.put("playsinline", "1");
        playVars.put("autohide", "1");
        playVars.put("showinfo", "0");
        // iv_load_policy 3 turns off video annotations, modestbranding 1 reduces the logo, and
        // autoplay 1 starts playback as soon as the video loads.
        playVars.put("iv_load_policy", "3");
        playVars.put("modestbranding", "1");
        playVars.put("autoplay", "1");

        opts.put("playerVars", playVars);
        webPlayerView.loadPage(opts);
    }

    /**
     * Object exposed to the page's JavaScript. Android invokes JavascriptInterface methods on a
     * WebView background thread, which is why each method posts a task instead of calling the
     * player's hooks directly.
     */
    public static class OSPlayerJSCallBack extends PlayerEntity {
      final BaseYoutubePlayer player;

      public OSPlayerJSCallBack(BaseYoutubePlayer player)
      {
        this.player = player;
      }

      @JavascriptInterface
      public void currentLoadedFraction(float loadedFraction)
      {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new LoadedFractionTask(this, loadedFraction));
      }

      @JavascriptInterface
      public void currentPlayTime(float time)
      {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new PlayTimeTask(this, time));
      }

      @JavascriptInterface
      public void onExtra(String msg)
      {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new ExtraTask(this, msg));
      }

      @JavascriptInterface
      public void onPlayRead()
      {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new ReadyTask(this));
      }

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
        // The task receives the name exactly as the page sent it, for example "hd720", and only
        // logs it.
        ThreadUtils.post(ThreadUtils.THREAD_UI, new QualityChangeTask(this, qualityName));
      }

      @JavascriptInterface
      public void onPlayerError(int errorCode)
      {
        // The cases follow the YouTube IFrame player's error numbers. Any other code, for example
        // 5, keeps errorType at its previous value.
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
        // A network type of 5 from NetworkUtils overrides whatever was mapped above. For example,
        // code 100 with that network type is reported as NONETWORK rather than NOTFIND.
        if (NetworkUtils.getNetworkType(player.context) == 5) {
          player.errorType = OSPlayerState.playerErrorType.YOUTUBE_PLAYER_ERROR_NONETWORK;
        }
        // ErrorTask reads player.errorType when it runs, not when it is posted. If two errors
        // arrive before the first task runs, both tasks report the later type.
        ThreadUtils.post(ThreadUtils.THREAD_UI, new ErrorTask(this));
      }

      @JavascriptInterface
      public void onPlayerStateChange(int state)
      {
        // -1, 0, 1, 2, 3 and 5 are the YouTube IFrame player state codes. Code 4 and unknown
        // values still get posted, but player.state is left unchanged.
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
            // Only the int passed to StateChangeTask becomes 6; player.state stays PLAYING. For
            // example, page events 5, 3, 1, 2, 1 are posted as 5, 3, 6, 2, 1.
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
          player.startPending = true;
          break;
        default:
          break;
        }
        ThreadUtils.post(ThreadUtils.THREAD_UI, new StateChangeTask(this, state));
      }

      @JavascriptInterface
      public void onReceiveDuration(float duration)
      {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new DurationTask(this, duration));
      }

      @JavascriptInterface
      public void onReceiveisMute(boolean mute)
      {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new MuteTask(this, mute));
      }

      @JavascriptInterface
      public void showSource(String html)
      {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new SourceTask(this, html));
      }

      private static final class ReadyTask
        implements Runnable
      {
        private OSPlayerJSCallBack callBack;

        ReadyTask(OSPlayerJSCallBack owner)
        {
          callBack = owner;
        }

        /**
         * Logs the ready event and then calls handleFirstPlay on the player.
         */
        public final void run()
        {
          callBack.player.logMessage("准备");
          callBack.player.handleFirstPlay();
        }
      }

      private static final class MuteTask
        implements Runnable
      {
        private OSPlayerJSCallBack callBack;
        private boolean mute;

        MuteTask(OSPlayerJSCallBack owner, boolean isMute)
        {
          callBack = owner;
          mute = isMute;
        }

        public final void run()
        {
          // A muted report reaches the same error hook as real errors, using the muted entry's
          // code. errorType is not changed, so a later ErrorTask still reports the last
          // onPlayerError mapping.
          if (mute) {
            callBack.player.onErrorOccurred(OSPlayerState.playerErrorType.YOUTUBE_PLAYER_EOORO_VIDOEMUTED.error);
          }
          callBack.player.logMessage("isMute  ====== " + mute);
        }
      }

      private static final class StateChangeTask
        implements Runnable
      {
        private OSPlayerJSCallBack callBack;
        private int state;

        StateChangeTask(OSPlayerJSCallBack owner, int newState)
        {
          callBack = owner;
          state = newState;
        }

        public final void run()
        {
          callBack.player.logMessage("状态改变 = " + state);
          // onStateChanged receives the raw page code, or 6 for the first play after a cue. It
          // does not receive the enum kept in player.state.
          callBack.player.onStateChanged(state);
        }
      }

      private static final class QualityChangeTask
        implements Runnable
      {
        private OSPlayerJSCallBack callBack;
        private String quality;

        QualityChangeTask(OSPlayerJSCallBack owner, String qualityName)
        {
          callBack = owner;
          quality = qualityName;
        }

        public final void run()
        {
          callBack.player.logMessage("清晰度改变" + quality);
        }
      }

      private static final class ErrorTask
        implements Runnable
      {
        private OSPlayerJSCallBack callBack;

        ErrorTask(OSPlayerJSCallBack owner)
        {
          callBack = owner;
        }

        public final void run()
        {
          callBack.player.logMessage("errortype = " + callBack.player.errorType.error);
          // Subclasses get the enum's int error field, not the enum itself. The same hook also
          // receives the muted code from MuteTask.
          callBack.player.onErrorOccurred(callBack.player.errorType.error);
        }
      }

      private static final class ExtraTask
        implements Runnable
      {
        private OSPlayerJSCallBack callBack;
        private String extra;

        ExtraTask(OSPlayerJSCallBack owner, String msg)
        {
          callBack = owner;
          extra = msg;
        }

        public final void run()
        {
          callBack.player.logMessage("extra = " + extra);
        }
      }

      private static final class DurationTask
        implements Runnable
      {
        private OSPlayerJSCallBack callBack;
        private float duration;

        DurationTask(OSPlayerJSCallBack owner, float receivedDuration)
        {
          callBack = owner;
          duration = receivedDuration;
        }

        public final void run()
        {
          callBack.player.logMessage("duration = " + duration);
          // The duration is passed through as the float the page sent, with no unit conversion
          // here.
          callBack.player.onDurationReceived(duration);
        }
      }

      private static final class PlayTimeTask
        implements Runnable
      {
        private OSPlayerJSCallBack callBack;
        private float playTime;

        PlayTimeTask(OSPlayerJSCallBack owner, float time)
        {
          callBack = owner;
          playTime = time;
        }

        public final void run()
        {
          // Runs for every play-time report and, unlike most tasks here, does not log, so frequent
          // updates do not flood the log.
          callBack.player.onPlayTimeChanged(playTime);
        }
      }

      private static final class LoadedFractionTask
        implements Runnable
      {
        private OSPlayerJSCallBack callBack;
        private float loadedFraction;

        LoadedFractionTask(OSPlayerJSCallBack owner, float fraction)
        {
          callBack = owner;
          loadedFraction = fraction;
        }

        public final void run() {}
      }

      private static final class SourceTask
        implements Runnable
      {
        private OSPlayerJSCallBack callBack;
        private String text;

        SourceTask(OSPlayerJSCallBack owner, String source)
        {
          callBack = owner;
          text = source;
        }

        public final void run()
        {
          // Logs the full text passed to showSource unchanged, however long it is.
          callBack.player.logMessage(text);
        }
      }
    }
}
