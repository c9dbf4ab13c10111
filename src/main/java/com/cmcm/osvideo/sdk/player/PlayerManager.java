package com.cmcm.osvideo.sdk.player;

import com.cmcm.osvideo.sdk.player.manager.VideoContainerManager;
import com.cmcm.osvideo.sdk.player.manager.VideoModeManager;
import com.cmcm.osvideo.sdk.player.manager.VideoPanelController;
import com.cmcm.osvideo.sdk.player.manager.VisibilityDispatcher;

/**
 * Holds the managers the players, panels and hosts share: the panel mode, where the player views
 * sit, the listener of the player layout, and the host's panel callback.
 */
public final class PlayerManager {
    private static PlayerManager instance;

    /**
     * These are final, so they live exactly as long as this instance. clear replaces all of them
     * at once on the next getInstance.
     */
    private final VideoModeManager videoModeManager = new VideoModeManager();
    private final VisibilityDispatcher visibilityDispatcher = new VisibilityDispatcher();
    private final VideoPanelController controller = new VideoPanelController();
    // Made on first use: it reads the SDK's content view, which exists only once the SDK is set up.
    private VideoContainerManager playerViewManager;

    /**
     * Creation is synchronized; the accessors below are not.
     */
    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public VideoModeManager getVideoModeManager() {
        return videoModeManager;
    }

    public VideoContainerManager getPlayerViewManager() {
        if (playerViewManager == null) {
            playerViewManager = new VideoContainerManager();
        }
        return playerViewManager;
    }

    public VisibilityDispatcher getVisibilityDispatcher() {
        return visibilityDispatcher;
    }

    public VideoPanelController getController() {
        return controller;
    }

    /**
     * Drops every manager with the views and callbacks it holds; the next getInstance starts anew.
     */
    public void clear() {
        synchronized (PlayerManager.class) {
            // Only the static reference is cleared. Anyone still holding this instance keeps its
            // managers, while getInstance returns a fresh one.
            instance = null;
        }
    }
}
