package com.cmcm.osvideo.sdk;

import com.cmcm.osvideo.sdk.constant.GuessYouLikeFragmentType;

/**
 * Hooks that the host supplies to the recommendation feature for display, sharing, login, user
 * identity and the install channel.
 */
public interface GuessYouLikeCallback {
    void showFragment(GuessYouLikeFragmentType type);

    void shareToFacebook(String title, String action, String url, String thumbnail);

    String getLanguage();

    String getRegion();

    String getUserId();

    boolean isLoggedIn();

    void requestLogin();

    void showFollowingList();

    String getChannelId();
}
