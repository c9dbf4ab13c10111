package com.cmcm.osvideo.sdk;

import android.view.View;

import com.cmcm.osvideo.sdk.utilities.ClickThrottle;

final class ToolbarManager$2 implements View.OnClickListener {
    ToolbarManager$2(ToolbarManager manager) {
        super();
    }

    @Override
    public final void onClick(View view) {
        // Rapid taps are skipped, so one burst triggers only one back step.
        if (!ClickThrottle.isRapidTap()) {
            VideoSDKManager.getInstance().handleBackPress();
        }
    }
}
