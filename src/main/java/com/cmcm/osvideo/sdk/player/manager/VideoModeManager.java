/*
 * Remembers the current panel mode and the one before it; each setPanelMode call shifts current
 * into previous. Both start as SMALL_PANEL.
 */
package com.cmcm.osvideo.sdk.player.manager;

public final class VideoModeManager {

    public enum panelMode {
        SMALL_PANEL,
        DETAIL,
        FULL_SCREEN
    }

    public panelMode currentPanelMode = panelMode.SMALL_PANEL;

    public panelMode previousPanelMode = panelMode.SMALL_PANEL;

    public final void setPanelMode(panelMode mode) {
        previousPanelMode = currentPanelMode;
        currentPanelMode = mode;
    }

}
