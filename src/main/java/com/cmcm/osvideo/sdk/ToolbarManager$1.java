package com.cmcm.osvideo.sdk;

import android.view.View;

import com.cmcm.osvideo.sdk.constant.GuessYouLikeFragmentType;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;

final class ToolbarManager$1 implements View.OnClickListener {
    ToolbarManager$1(ToolbarManager manager) {
        super();
    }

    @Override
    public final void onClick(View view) {
        // Skipped when ClickThrottle reports a rapid tap, so quick repeats do not request the
        // guess-you-like screen twice.
        if(!ClickThrottle.isRapidTap()) {
            VideoSDKManager.getInstance().showGuessYouLike(GuessYouLikeFragmentType.GUESS_YOU_LIKE);
        }
    }
}
