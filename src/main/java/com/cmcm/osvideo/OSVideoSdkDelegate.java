package com.cmcm.osvideo;

import android.net.Uri;

import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginInfoProvider;
import com.cmcm.osvideo.fragments.FollowerFragment;
import com.cmcm.osvideo.sdk.GuessYouLikeCallback;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.constant.GuessYouLikeFragmentType;
import com.cmcm.osvideo.sdk.utilities.InstallTracker;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * What the video SDK asks of the app: the login (user id, token, state and prompt), the guess-you-
 * like screens, the full following list, the install channel and Facebook sharing.
 */
final class OSVideoSdkDelegate implements GuessYouLikeCallback {
    /**
     * Passed to the login prompt so its result can be told apart from other activity results.
     */
    private static final int REQUEST_LOGIN_FROM_SDK = 10001;

    private final OSVideoActivity activity;

    OSVideoSdkDelegate(OSVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showFragment(GuessYouLikeFragmentType type) {
        activity.showGuessYouLikeFragment(type);
    }

    /**
     * Only Facebook shares come here: the video's title, an empty action, its page URL and its
     * thumbnail.
     */
    @Override
    public void shareToFacebook(String title, String action, String url, String thumbnail) {
        // The action argument is not used. Only the title, image and page URL go into the link.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setImageUrl(Uri.parse(thumbnail))
                .setContentUrl(Uri.parse(url))
                .build();
        // The dialog is shown over this activity.
        ShareDialog.show(activity, content);
    }

    /**
     * The login token, which the SDK sends as the token of follow requests.
     */
    @Override
    public String getLanguage() {
        LoginInfoProvider loginInfo = CmLoginControl.getInstance().getLoginInfo();
        // Null without login info, so the SDK must accept a missing token.
        return loginInfo == null ? null : loginInfo.getRefreshToken();
    }

    /**
     * The login token again, which the SDK sends as the session token of a comment.
     */
    @Override
    public String getRegion() {
        // Same value as getLanguage, so follows and comments carry one token.
        return getLanguage();
    }

    /**
     * The nickname, which is the user id of follow requests.
     */
    @Override
    public String getUserId() {
        LoginInfoProvider loginInfo = CmLoginControl.getInstance().getLoginInfo();
        // Also null without login info.
        return loginInfo == null ? null : loginInfo.getNickname();
    }

    /**
     * Following, liking and commenting need a login.
     */
    @Override
    public boolean isLoggedIn() {
        return CmLoginControl.getInstance().isLoggedIn();
    }

    /**
     * Asked where a login is missing; a login then refreshes the main screen.
     */
    @Override
    public void requestLogin() {
        CmLoginControl.getInstance().startLoginPrompt(activity, REQUEST_LOGIN_FROM_SDK);
    }

    /**
     * The "all" button of the followed publishers row opens the full following list.
     */
    @Override
    public void showFollowingList() {
        // A new fragment is built on each tap.
        VideoSDKManager.getInstance().addFragment(new FollowerFragment(), "ME_FOLLOWING");
    }

    @Override
    public String getChannelId() {
        // Read through the activity on every call.
        return InstallTracker.getChannel(activity);
    }
}
