/*
 * Maps three message codes to panel actions: 16 switches the video mode manager to the detail
 * panel, 32 to the small panel, and 2048 makes the bound player leave full screen. Other codes do
 * nothing beyond the base Handler.
 */
package com.cmcm.osvideo.sdk.player.panel2;

import android.os.Handler;
import android.os.Message;

import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.manager.VideoModeManager;

final class PanelModeHandler extends Handler {
    private YouTubeNativePlayer player;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it, so
     * messages run there.
     */
    PanelModeHandler(YouTubeNativePlayer player) {
        this.player = player;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 16:
                PlayerManager.getInstance().getVideoModeManager().setPanelMode(VideoModeManager.panelMode.DETAIL);
                break;
            case 32:
                PlayerManager.getInstance().getVideoModeManager().setPanelMode(VideoModeManager.panelMode.SMALL_PANEL);
                break;
            case 2048:
                this.player.exitFullScreen();
                break;
        }
    }
}
