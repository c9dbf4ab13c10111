/*
 * Runnable that asks the player view manager to switch to the small panel, then resizes the
 * panel's bottom bar to match.
 */
package com.cmcm.osvideo.sdk.player.panel;

import com.cmcm.osvideo.sdk.player.PlayerManager;

final class FullScreenTask implements Runnable {
    private SmallPanel panel;

    FullScreenTask(SmallPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        PlayerManager.getInstance().getPlayerViewManager().switchToSmallPanel();
        panel.updatePanelSize();
    }
}
