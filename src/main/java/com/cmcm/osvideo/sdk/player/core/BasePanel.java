package com.cmcm.osvideo.sdk.player.core;

import android.content.Context;
import android.view.View;

/**
 * Base of the control panels. The player calls these hooks as playback goes on.
 */
public abstract class BasePanel {
    /**
     * True while the controls are on screen.
     */
    protected boolean shown;
    /**
     * The view the video plays in, set by the player before it binds the panel.
     */
    public View videoContainer;

    /**
     * The context is not kept here; a subclass that needs it stores its own.
     */
    public BasePanel(Context context) {
    }

    protected abstract void showControls();

    protected abstract void hideControls();

    protected abstract void onLoadingStart();

    protected abstract void onLoadingEnd();

    protected abstract void onRelease();

    protected abstract void onDetached();
}
