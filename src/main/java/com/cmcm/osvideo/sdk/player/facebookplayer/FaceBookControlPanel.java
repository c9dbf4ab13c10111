/*
 * Adapts the small control panel to the web page player. togglePlayback picks play or pause from
 * the bound player's state and swaps the button icon to match. The loading hooks hide the video
 * container while loading and show it again afterwards. createViews gives the container a fixed
 * background colour.
 */
package com.cmcm.osvideo.sdk.player.facebookplayer;

import android.content.Context;
import android.view.View;

import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.core.PlayerCallback;
import com.cmcm.osvideo.sdk.player.entity.OSPlayerState;
import com.cmcm.osvideo.sdk.player.panel.SmallPanel;
import com.cmcm.videome.R;

/**
 * Control panel whose play/pause decisions depend on the FACEBOOK_* state of the bound
 * player.
 */
public final class FaceBookControlPanel extends SmallPanel {
    public FaceBookControlPanel(Context context) {
        super(context);
    }

    @Override
    protected final void togglePlayback() {
        // With no player bound, a toggle does nothing.
        if (this.player != null) {
            // Every resting state (idle, ended, error, paused) starts playback and shows the pause
            // icon; for example, a tap after an error calls play(). Any state other than these and
            // PLAYING, such as BUFFER, matches neither branch, so a tap while buffering changes
            // nothing.
            if (this.player.getPlayerState() == OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_IDEL || this.player.getPlayerState() == OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_ENDED || this.player.getPlayerState() == OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_ERROR || this.player.getPlayerState() == OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_PAUSE) {
                this.player.play();
                this.playPauseButton.setBackgroundResource(R.drawable.player_ic_pause);
            } else if (this.player.getPlayerState() == OSPlayerState.playerState.FACEBOOK_PLAYER_STATE_PLAYING) {
                this.playPauseButton.setBackgroundResource(R.drawable.player_ic_play);
                this.player.pause();
                // Drops any pending message 8 from the shared OSPlayer handler, so it is not
                // handled after the pause.
                OSPlayer.getHandler().removeMessages(8);
            }
        }
    }

    @Override
    protected final void setControlsVisible(boolean visible) {
        super.setControlsVisible(visible);
        // While loading, only the superclass part runs and controlLayout keeps its
        // current visibility.
        if (!loading) {
            setVisibleAndEnabled(this.controlLayout, visible);
        }
    }

    @Override
    protected final void onLoadingStart() {
        super.onLoadingStart();
        // INVISIBLE, so the container keeps its layout space while loading.
        this.videoContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected final void onLoadingEnd() {
        super.onLoadingEnd();
        // Restores the container that onLoadingStart made invisible.
        this.videoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void createViews(PlayerCallback playerCallback) {
        super.createViews(playerCallback);
        // Runs after super.createViews, so this colour replaces whatever background the superclass
        // gave videoContainer.
        this.videoContainer.setBackgroundColor(this.context.getResources().getColor(R.color.player_fb_background));
    }
}
