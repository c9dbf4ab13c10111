/*
 * Moves a player view and its control overlay between a small host container and a full-screen
 * container taken from the SDK's content view. The panel mode held by the shared VideoModeManager
 * decides which container refreshViews and removePlayerView act on, so that mode must match where
 * the views actually sit. bindViews must run before any method that touches the small container,
 * because that container is used without a null check.
 */
package com.cmcm.osvideo.sdk.player.manager;

import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.core.WebPlayerView;

public final class VideoContainerManager {

    /**
     * Fetched lazily. It stays null while the SDK has no content view, and is looked up again on
     * each access until one exists.
     */
    private FrameLayout fullScreenContainer;

    private FrameLayout smallContainer;
    private WebPlayerView playerView;
    private View controlView;

    public VideoContainerManager() {
        getFullScreenContainer();
    }

    private FrameLayout getFullScreenContainer() {
        if (fullScreenContainer == null) {
            fullScreenContainer = (FrameLayout) VideoSDKManager.getInstance().getContentView();
        }
        return fullScreenContainer;
    }

    public final void bindViews(WebPlayerView playerView, FrameLayout container, View controlView) {
        this.playerView      = playerView;
        this.smallContainer = container;
        this.controlView     = controlView;
    }

    public final void setPlayerView(WebPlayerView playerView) {
        this.playerView = playerView;
    }

    /**
     * Re-adds both views with the player first and the control view second, so FrameLayout draws
     * the controls on top. Removing them first avoids adding a view to the container it already
     * belongs to.
     */
    public final void refreshViews() {
        if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == VideoModeManager.panelMode.FULL_SCREEN) {
            if (getFullScreenContainer() != null) {
                fullScreenContainer.removeView(playerView);
                fullScreenContainer.removeView(controlView);
                fullScreenContainer.addView(playerView);
                fullScreenContainer.addView(controlView);
            }
        } else {
            smallContainer.removeView(playerView);
            smallContainer.removeView(controlView);
            smallContainer.addView(playerView);
            smallContainer.addView(controlView);
        }
    }

    /**
     * Only the player view is detached; the control view stays in its container.
     */
    public final void removePlayerView() {
        if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == VideoModeManager.panelMode.FULL_SCREEN) {
            if (getFullScreenContainer() != null) {
                fullScreenContainer.removeView(playerView);
            }
        } else {
            smallContainer.removeView(playerView);
        }
    }

    public final void switchToSmallPanel() {
        if (getFullScreenContainer() != null) {
            fullScreenContainer.removeView(playerView);
            fullScreenContainer.removeView(controlView);
        }

        smallContainer.addView(playerView);
        smallContainer.addView(controlView);

    }

    /**
     * If the content view is unavailable, both views end up detached from both containers.
     */
    public final void switchToFullScreen() {


        smallContainer.removeView(playerView);
        smallContainer.removeView(controlView);

        if (getFullScreenContainer() != null) {
            fullScreenContainer.addView(playerView);
            fullScreenContainer.addView(controlView);
        }

    }

    public final void removeFullScreenViews() {
        if (getFullScreenContainer() != null) {
            fullScreenContainer.removeView(playerView);
            fullScreenContainer.removeView(controlView);
        }
    }
}
