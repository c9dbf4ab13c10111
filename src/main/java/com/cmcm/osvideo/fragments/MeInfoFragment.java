/*
 * Drives the user's settings and profile screen: an auto-play switch, the signed-in user's avatar
 * and name, like and follow counts, and entries for liked videos, followed publishers, feedback,
 * about, rating, a Facebook page and logout. Views are wired in onResume through setupViews once a
 * view exists, and set up again whenever the login state differs from the cached mIsLogin. Counts
 * come from local caches on resume and when the fragment is shown again, while a server profile
 * request can overwrite the following count and stores it for deciding whether the following list
 * may open. One onClick routes all taps by view id after a rapid-tap guard.
 */
package com.cmcm.osvideo.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginInfoProvider;
import com.cmcm.osvideo.feedback.activity.FeedBackActivity;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.CommentResponse;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.loader.LikeCache;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.loader.bean.UserProfile;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.AutoPlaySettings;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.view.AsyncCircleImageView;
import com.cmcm.osvideo.setting.AboutActivity;
import com.cmcm.osvideo.view.LogoutDialog;
import com.cmcm.osvideo.view.OnLogoutListener;
import com.cmcm.osvideo.view.RateUsDialog;
import com.cmcm.videome.R;

public class MeInfoFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MeInfoFragment";

    private static final String URL_FACEBOOK_PREFIX = "fb://facewebmodal/f?href=";
    private static final String URL_VIDEOME_FACEBOOK = "https://www.facebook.com/examplepage";
    /**
     * Request code for the login prompt started from this screen, distinct from the 100 used by
     * FollowerAdapter.
     */
    private static final int REQUEST_LOGIN_FROM_MEINFO = 10002;

    /**
     * Set after the first setupViews call, so wiring happens once per fragment instance unless the
     * login state changes.
     */
    private boolean mHasSetupView = false;
    /**
     * Cached login state; onResume compares it with CmLoginControl to decide whether to redraw,
     * and the click handlers read it instead of asking again.
     */
    private boolean mIsLogin = false;
    /**
     * Local mirror of the stored auto-play setting, flipped on each tap and written back.
     */
    private boolean mAutoPlay = false;

    private ImageView mAutoPlayImg;
    /**
     * Following count from the last server profile response; stays 0 until a response arrives, and
     * showFollowFragment reads it alongside the local count.
     */
    int mServerFollowingCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.os_fragment_user_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A hide/show transaction does not pass through onResume, so the counts are refreshed here
     * when the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            updateLikeCount();
            updateFollowCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a view nothing can be drawn, so the whole refresh is skipped.
        if (getView() != null) {
            updateLikeCount();
            updateFollowCount();

            // The first resume wires everything; later resumes rebuild only when login changed,
            // e.g. mIsLogin false but isLoggedIn true after the login prompt makes setupViews
            // reload the profile.
            if (!mHasSetupView) {
                setupViews(getView());
                mHasSetupView = true;
            } else {
                boolean islogin = CmLoginControl.getInstance().isLoggedIn();
                if (islogin != mIsLogin) {
                    mIsLogin = islogin;
                    setupViews(getView());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.isRapidTap()) {
            // ignore rapid repeated taps
            return;
        }

        switch (v.getId()) {

            case R.id.auto_play_img:
                // Flips the cached value, redraws the switch, persists it, then logs the new value
                // as 1 or 0.
                mAutoPlay = !mAutoPlay;
                mAutoPlayImg.setImageResource(mAutoPlay ? R.drawable.switcher_open
                        : R.drawable.switcher_close);
                AutoPlaySettings.getInstance().setAutoPlay(mAutoPlay);
                UserLog.onClick(false, "videogb_setting_autoplay", "value", mAutoPlay ? "1" : "0");
                break;

            case R.id.feed_back:
                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
                // The transition override is applied right after startActivity so it affects this
                // launch.
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case R.id.about_tags:
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                startActivity(aboutIntent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case R.id.facebook:
                showVideomeFacebook(getContext(), URL_VIDEOME_FACEBOOK);
                break;

            case R.id.rate_us:
                RateUsDialog rateUsDialog = new RateUsDialog(getActivity());
                rateUsDialog.show();
                break;

            case R.id.me_name:
            case R.id.me_avatar:
                // Avatar and name only open the login prompt when signed out; when signed in the
                // tap does nothing.
                if (!mIsLogin) {
                    startLogin();
                }
                break;

            case R.id.me_liked:
                LikedFragment likedFragment = new LikedFragment();
                VideoSDKManager.getInstance().addFragment(likedFragment, "LIKED");
                break;

            case R.id.me_following:
                showFollowFragment();
                break;

            case R.id.me_log_out_layout:
                handleLogoutClick();
                break;

            default:
                break;
        }
    }

    private void updateFollowCount() {
        if (getView() != null) {
            TextView followCount = (TextView) getView().findViewById(R.id.me_following_count);
            // Shows the local FollowManager count, replacing any server value written by
            // requestUserInfo, which only runs from setupViews.
            followCount.setText(String.valueOf(FollowManager.followedCount()));
        }
    }

    private void updateLikeCount() {
        if (getView() != null) {
            TextView likeCount = (TextView) getView().findViewById(R.id.me_liked_count);
            // Counts the cached liked list; an empty cache shows 0.
            likeCount.setText(String.valueOf(LikeCache.getList().size()));
        }
    }

    public void setupViews(View container) {
        // auto play
        mAutoPlay = AutoPlaySettings.getInstance().isAutoPlay();
        mAutoPlayImg = (ImageView) container.findViewById(R.id.auto_play_img);
        mAutoPlayImg.setImageResource(mAutoPlay ? R.drawable.switcher_open : R.drawable.switcher_close);
        mAutoPlayImg.setOnClickListener(this);

        // user info
        requestUserInfo();
        // Login state is cached before updateUserInfo, which picks the signed-in or signed-out
        // look from it.
        mIsLogin = CmLoginControl.getInstance().isLoggedIn();
        updateUserInfo();

        // Listeners are attached on every setupViews call; setting the same listener again only
        // replaces it.
        container.findViewById(R.id.me_name).setOnClickListener(this);
        container.findViewById(R.id.me_avatar).setOnClickListener(this);

        // me item
        container.findViewById(R.id.me_liked).setOnClickListener(this);
        container.findViewById(R.id.me_following).setOnClickListener(this);
        container.findViewById(R.id.feed_back).setOnClickListener(this);
        container.findViewById(R.id.about_tags).setOnClickListener(this);
        container.findViewById(R.id.facebook).setOnClickListener(this);
        container.findViewById(R.id.rate_us).setOnClickListener(this);
        container.findViewById(R.id.me_log_out_layout).setOnClickListener(this);

    }


    /**
     * Asks the server for the signed-in user's profile, passing the nickname both as the caller
     * and as the profile to look up; does nothing when signed out or without login info.
     */
    private void requestUserInfo() {
        if (CmLoginControl.getInstance().isLoggedIn()) {
            LoginInfoProvider infoProvider = CmLoginControl.getInstance().getLoginInfo();
            if (infoProvider != null) {
                String nickname = infoProvider.getNickname();
                String refresh = infoProvider.getRefreshToken();
                CommentResponse.requestPublisherInfo(nickname, refresh, nickname, new Callback() {
                    @Override
                    public void onSuccess(ORequest request, Object response) {
                        UserProfile userProfile = (UserProfile) response;
                        Logger2.logDebug(TAG, "requestUserInfo onSuccess");

                        // The response can arrive after the fragment is detached or its view
                        // destroyed; then the result is ignored entirely and mServerFollowingCount
                        // is not updated either.
                        if (getActivity() == null || getView() == null) {
                            return;
                        }

                        TextView followCount = (TextView) getView().findViewById(R.id.me_following_count);
                        // Kept in the field so showFollowFragment can open the list even when the
                        // local cache is empty.
                        mServerFollowingCount = userProfile.getFollowingCount();
                        followCount.setText(String.valueOf(mServerFollowingCount));
                    }

                    // Failures are ignored, leaving the locally counted value and
                    // mServerFollowingCount unchanged.
                    @Override
                    public void onError(ORequest request, VolleyError ex) {

                    }
                });
            }
        }
    }

    private void updateUserInfo() {
        View container = getView();
        if (container == null) {
            return;
        }


        TextView name = (TextView) container.findViewById(R.id.me_name);
        AsyncCircleImageView avatar = (AsyncCircleImageView) container.findViewById(R.id.me_avatar);

        ImageView likedImg = (ImageView) container.findViewById(R.id.me_liked_img);
        ImageView followingImg = (ImageView) container.findViewById(R.id.me_following_img);
        TextView logOutText = (TextView) container.findViewById(R.id.me_log_out);

        // Signed in: login avatar and email, red icons and a more opaque black logout label;
        // signed out: placeholder avatar, prompt text, grey icons and a fainter label.
        if (mIsLogin) {
            // Requires login info to be present whenever mIsLogin is true.
            LoginInfoProvider infoProvider = CmLoginControl.getInstance().getLoginInfo();
            avatar.loadImage(infoProvider.getAvatarUrl(), R.drawable.me_default_avatar);
            // The name line shows the account email, not the nickname.
            name.setText(infoProvider.getEmail());

            likedImg.setImageResource(R.drawable.ic_me_liked_red);
            followingImg.setImageResource(R.drawable.ic_me_following_red);
            logOutText.setTextColor(0xb3000000);

        } else {
            avatar.loadImage(null, R.drawable.ic_me_no_log_facebook);
            name.setText(R.string.me_info_no_account);

            likedImg.setImageResource(R.drawable.ic_me_liked_grey);
            followingImg.setImageResource(R.drawable.ic_me_following_grey);
            logOutText.setTextColor(0x4d000000);
        }

    }


    private void startLogin() {
        // Started from the fragment rather than its activity, with this screen's request code.
        CmLoginControl.getInstance().startLoginPrompt(this, REQUEST_LOGIN_FROM_MEINFO);
    }

    private void showFollowFragment() {
        if (mIsLogin) {
            // The list opens if either the local cache or the last server count is non-zero, e.g.
            // local 0 but server 3 still opens it; both zero shows a toast instead.
            if (FollowManager.followedCount() == 0 && mServerFollowingCount == 0) {
                Toast.makeText(getContext(), R.string.follow_no_following, Toast.LENGTH_SHORT).show();
                return;
            } else {
                FollowerFragment fragment = new FollowerFragment();
                VideoSDKManager.getInstance().addFragment(fragment, "ME_FOLLOWING");
            }

        } else {
            startLogin();
        }
    }

    private void showVideomeFacebook(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        // open the Facebook page, in the Facebook app when it is installed and enabled
        Uri uri = Uri.parse(url);

        try {
            // Throws NameNotFoundException when the app is absent, leaving the plain web URI; when
            // installed but disabled, the web URI is kept too.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                // The web URL is appended to the app's deep-link prefix so the app opens the same
                // page.
                uri = Uri.parse(URL_FACEBOOK_PREFIX + url);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing.
        }
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is added because the start goes through a plain Context, which may not be
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only starts and logs when some activity can handle the URI, so a device without a
            // handler does nothing instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                UserLog.onClick(false, "videogb_setting_facebook", "action", "1");
            }
        }
    }

    private void handleLogoutClick() {
        if (!mIsLogin) {
            // When signed out, a toast replaces the logout dialog.
            Toast.makeText(getContext(), R.string.me_info_no_account, Toast.LENGTH_LONG).show();
        } else {
            LogoutDialog dialog = new LogoutDialog(getActivity(), new OnLogoutListener() {
                @Override
                public void onLogout() {
                    // Calling onResume directly reruns the login-state comparison, so if the state
                    // now differs the views are set up again.
                    MeInfoFragment.this.onResume();
                    Toast.makeText(getContext(), R.string.logout, Toast.LENGTH_LONG).show();
                }
            });
            dialog.show();
        }
    }
}
