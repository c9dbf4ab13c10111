/*
 * Specializes the small control panel for a player that reports YouTube states. Visibility changes
 * from the superclass are followed by an explicit show or hide of the control layout during
 * playback. The play/pause button both switches its own icon and drives the player.
 */
package com.cmcm.osvideo.sdk.player.youtubeplayer;

import android.content.Context;

import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.entity.OSPlayerState;
import com.cmcm.osvideo.sdk.player.panel.SmallPanel;
import com.cmcm.videome.R;

public final class YoutubeControlPanel extends SmallPanel {

  public YoutubeControlPanel(Context context) {
    super(context);
  }

  /**
   * Controls are forced to the requested visibility only while the player is playing or paused and
   * not loading. In every other state, only the superclass handling applies.
   */
  @Override protected final void setControlsVisible(boolean visible) {
    super.setControlsVisible(visible);
    if (player != null && player.getPlayerState() != null
        && (player.getPlayerState() == OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_PLAYING
        || player.getPlayerState() == OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_PAUSED)) {
      if (!loading) {
        setVisibleAndEnabled(controlLayout, visible);
      }
    }
  }

  /**
   * Paused, cued and unstarted players start playing, and the button shows the pause icon. A
   * playing player pauses, and the button shows the play icon. Any other state leaves both the
   * button and the player unchanged, and a null player does nothing.
   */
  @Override protected final void togglePlayback() {
    if (player != null) {
      if (player.getPlayerState()
          == OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_PAUSED ||
          player.getPlayerState()
              == OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_CUED ||
          player.getPlayerState()
              == OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_UNSTARTED) {
        playPauseButton.setBackgroundResource(R.drawable.player_ic_pause);
        player.play();
      } else if (player.getPlayerState()
          == OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_PLAYING) {
        playPauseButton.setBackgroundResource(R.drawable.player_ic_play);
        player.pause();
        // After pausing, any queued messages with code 8 are dropped from the shared OSPlayer
        // handler.
        OSPlayer.getHandler().removeMessages(8);
      }
    }
  }
}
