package com.cmcm.osvideo.sdk;

import com.cmcm.osvideo.sdk.constant.GuessYouLikeFragmentType;

/**
 * Hooks that the host supplies to the recommendation feature for display, event reporting, locale,
 * user identity and lifecycle.
 */
public interface GuessYouLikeCallback {
    void showFragment(GuessYouLikeFragmentType type);

    void reportEvent(String category, String action, String label, String value);

    String getLanguage();

    String getRegion();

    String getUserId();

    boolean isReady();

    void refresh();

    void release();

    String getChannelId();
}
