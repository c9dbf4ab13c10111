/*
 * Handles user drags on the seek bar. Touch start removes message 8 from OSPlayer's handler. Touch
 * release clamps the position, seeks the bound PlayerCallback and records the progress on it. It
 * then also tells the current OSPlayer instance to seek, but only when that instance is a
 * YoutubePlayer or a FaceBookPlayer.
 */
package com.cmcm.osvideo.sdk.player.panel;

import android.widget.SeekBar;

import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.facebookplayer.FaceBookPlayer;
import com.cmcm.osvideo.sdk.player.youtubeplayer.YoutubePlayer;

final class PanelSeekListener implements SeekBar.OnSeekBarChangeListener {
    private SmallPanel panel;

    PanelSeekListener(SmallPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        OSPlayer.getHandler().removeMessages(8);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        final int progress = seekBar.getProgress();
        // The seek bar's max is the truncated duration, so only a drag to the very end is changed.
        // For example, duration 120 and progress 120 seeks to 119.
        float p = Math.min(progress, panel.duration - 1);
        panel.player.seekTo((int) p);
        // The bound player's progress is set before the type-specific calls below.
        panel.player.setProgress(p);
        if (OSPlayer.getPlayer() != null) {
            if (OSPlayer.getPlayer() instanceof YoutubePlayer) {
                OSPlayer.getPlayer().seekToProgress();
            } else if (OSPlayer.getPlayer() instanceof FaceBookPlayer) {
                FaceBookPlayer fbPlayer = (FaceBookPlayer) OSPlayer.getPlayer();
                // A Facebook player that is not playing is started before seeking.
                if (!fbPlayer.isPlaying()) {
                    fbPlayer.play();
                }
                fbPlayer.seekToProgress();
            }
        }
    }
}
