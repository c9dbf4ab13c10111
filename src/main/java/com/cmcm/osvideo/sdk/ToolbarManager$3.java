package com.cmcm.osvideo.sdk;

import android.view.View;

import com.cmcm.osvideo.sdk.utilities.ClickThrottle;

final class ToolbarManager$3 implements View.OnClickListener {
    ToolbarManager$3(ToolbarManager manager) {
        super();
    }

    @Override
    public final void onClick(View view) {
        // Uses the same throttle as the other back listener. Each accepted tap runs one back step.
        if (!ClickThrottle.isRapidTap()) {
            VideoSDKManager.getInstance().handleBackPress();
        }
    }
}
