/*
 * Shows one publisher's video feed under a header with avatar, follower count and a follow button.
 * The id, name and avatar URL come from the arguments. The follow state is read from FollowManager
 * and re-read each time the page is shown. A tap builds a follow action that runs at once when
 * logged in, or after a login request through onResume. A successful request flips mFollowed and
 * updates button, count and label together.
 */
package com.cmcm.osvideo.sdk.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.CommentResponse;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.loader.bean.UserProfile;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.sdk.videolist.VideoListView;
import com.cmcm.osvideo.sdk.view.AsyncCircleImageView;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.videome.R;
import com.dd.CircularProgressButton;

/**
 * 作者发布流页面。
 */

public class PublisherVideoFragment extends VideoListFragment implements View.OnClickListener {
    public static final String KEY_PUBLISHER_ID = "publisher_id";
    public static final String KEY_PUBLISHER_NAME = "publisher_name";
    public static final String KEY_PUBLISHER_AVATAR = "publisher_avatar";
    public static final String KEY_PUBLISHER_AVATAR_URL = "publisher_avatar_url";
    String mPublisherId;
    String mPublisherName;
    private String mPublisherAvatarUrl;
    /**
     * Starts at 0, is set from the publisher info response, and is moved by one on each follow
     * change.
     */
    int mFollowerCount;
    /**
     * Local copy of the follow state; it is compared with FollowManager on show to catch changes
     * made elsewhere.
     */
    boolean mFollowed;
    /**
     * Set while a follow request is in flight so further taps do nothing; the request callbacks
     * clear it.
     */
    boolean mIsProcessFollowRequest;

    /**
     * Holds a follow action waiting for a login. onResume runs it or drops it.
     */
    Runnable mPendingRunnable = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPublisherId = getArguments().getString(KEY_PUBLISHER_ID);
            mPublisherName = getArguments().getString(KEY_PUBLISHER_NAME);
            mPublisherAvatarUrl = getArguments().getString(KEY_PUBLISHER_AVATAR_URL);
        }
        // Read even without arguments, in which case the id is null.
        mFollowed = FollowManager.isFollowed(mPublisherId);
    }

    /**
     * A deferred follow is retried after the login request. If the user is still logged out it is
     * dropped, and the user must tap again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPendingRunnable != null) {
            if (VideoSDKManager.getInstance().isLoggedIn()) {
                mPendingRunnable.run();
            } else {
                mPendingRunnable = null;
            }
        }
    }

    @Override
    public String getScenario() {
        return SCENARIO_PUBLISHER;
    }

    @Override
    public String getUpack() {
        return mListView != null ? mListView.getUPack() : null;
    }

    @Override
    public String getTitle() {
        return mPublisherName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates the shared list layout and its publisher header stub before setup, so the
        // avatar, button and count views can be found.
        mListView = (VideoListView) inflater.inflate(R.layout.os_video_list_fragment, container, false);
        ((ViewStub) mListView.findViewById(R.id.publisher_header_stub)).inflate();

        setupVideoList();
        initOVideos();

        setupPublisherViews();

        // The toolbar and its title view are bound only while attached to an activity.
        if (getActivity() != null) {
            VideoSDKManager.bindToolbarWithTitle(this, (Toolbar) mListView.findViewById(R.id.toolbar),
                    (TextView) mListView.findViewById(R.id.toolbar_title));
        }
        // Started last, after the count view exists in the inflated header.
        loadFollowerCount();
        return mListView;
    }

    @Override
    public void onVisibleToUser(Bundle args) {
        super.onVisibleToUser(args);
        // Catches follow changes made on other pages while this one was away, and moves the count
        // by one to match.
        boolean followed = FollowManager.isFollowed(mPublisherId);
        if (mFollowed != followed) {
            mFollowed = followed;
            updateFollowStatus();
            updateFollowerCount();
            updateFollowerCountView();
        }
    }

    private void setupPublisherViews() {
        AsyncCircleImageView avatarView = (AsyncCircleImageView) mListView.findViewById(R.id.publisher_avatar);
        avatarView.loadImage(mPublisherAvatarUrl, R.drawable.ic_default_avatar);
        updateFollowStatus();
    }

    /**
     * Progress 100 stands for followed and 0 for not followed; the state comes from FollowManager,
     * not mFollowed.
     */
    final void updateFollowStatus() {
        CircularProgressButton cpButton =
                (CircularProgressButton) mListView.findViewById(R.id.publisher_follow_button);
        cpButton.setOnClickListener(this);
        cpButton.setVisibility(View.VISIBLE);
        cpButton.setProgress(FollowManager.isFollowed(mPublisherId) ? 100 : 0);
    }

    /**
     * Applies the change implied by the new mFollowed, so it must be called after the flip. 5
     * becomes 6 on follow and 4 on unfollow, and 0 stays 0 on unfollow because of the clamp.
     */
    final void updateFollowerCount() {
        mFollowerCount = mFollowerCount + (mFollowed ? 1 : -1);
        if (mFollowerCount < 0) {
            mFollowerCount = 0;
        }
    }

    @Override
    protected void onInitOVideos() {
        super.onInitOVideos();
        mListView.setPublisherId(mPublisherId);
    }

    /**
     * Formats the count into the publisher_followers string and makes the label visible.
     */
    final void updateFollowerCountView() {
        TextView tv = (TextView) mListView.findViewById(R.id.publisher_follower_count);
        tv.setText(VideoSDKManager.getInstance().getContext().getResources()
                .getString(R.string.publisher_followers, mFollowerCount));
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the publisher profile once. On success the count is applied through
     * ThreadUtils.post, only if the fragment still has an activity. Errors are ignored, so the
     * label keeps its state until a follow change updates it.
     */
    private void loadFollowerCount() {
        CommentResponse.requestPublisherInfo(null, null, mPublisherId, new Callback() {
            @Override
            public void onSuccess(ORequest request, Object response) {
                final UserProfile detail = (UserProfile) response;
                ThreadUtils.post(0, new Runnable() {
                    @Override
                    public void run() {
                        if (PublisherVideoFragment.this.getActivity() != null) {
                            mFollowerCount = detail.getFollowerCount();
                            updateFollowerCountView();
                        }
                    }
                });
            }

            @Override
            public void onError(ORequest request, VolleyError error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the throttle window are dropped.
        if (ClickThrottle.isRapidTap()) {
            return;
        }
        if (v.getId() == R.id.publisher_follow_button) {
            requestFollow();
        }
    }

    private void requestFollow() {
        // Does nothing while detached, without a login, or while a request is in flight. In
        // those cases mPendingRunnable stays set for the next onResume.
        mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                if (!(PublisherVideoFragment.this.getActivity() == null || !VideoSDKManager
                        .getInstance().isLoggedIn() ||
                        PublisherVideoFragment.this.mIsProcessFollowRequest)) {
                    // Marked before the request starts, so a tap during it is ignored.
                    PublisherVideoFragment.this.mIsProcessFollowRequest = true;
                    // mFollowed is passed as the current state; the callback flips it only on
                    // success.
                    FollowManager.setPublisherFollow(VideoSDKManager.getInstance().getProductId(),
                            VideoSDKManager.getInstance().getYoutubeApiKey(),
                            PublisherVideoFragment.this.mFollowed, PublisherVideoFragment.this.mPublisherId, new Callback() {
                                @Override
                                public void onSuccess(ORequest request, Object response) {
                                    if (PublisherVideoFragment.this.getActivity() != null) {
                                        // Flipped only after the request succeeds. Then button,
                                        // count and label are updated from the new value, in this
                                        // order.
                                        PublisherVideoFragment.this.mFollowed =
                                                !PublisherVideoFragment.this.mFollowed;
                                        PublisherVideoFragment.this.updateFollowStatus();
                                        PublisherVideoFragment.this.updateFollowerCount();
                                        PublisherVideoFragment.this.updateFollowerCountView();
                                        PublisherVideoFragment.this.mIsProcessFollowRequest = false;

                                        // Only a new follow is reported, not an unfollow.
                                        if (PublisherVideoFragment.this.mFollowed) {
                                            VideoStatsReporter
                                                    .reportSubscribeClick(null,
                                                            AppUtils
                                                                    .getLocation(PublisherVideoFragment.this
                                                                            .getScenario(), null),
                                                            PublisherVideoFragment.this.mPublisherId,
                                                            PublisherVideoFragment.this.mPublisherName);
                                        }
                                    }
                                }

                                @Override
                                public void onError(ORequest request, VolleyError error) {
                                    // Uses the SDK context, so the toast does not depend on the
                                    // fragment's activity.
                                    Toast.makeText(VideoSDKManager.getInstance().getContext(),
                                            R.string.network_unavailable, Toast.LENGTH_SHORT)
                                            .show();
                                    PublisherVideoFragment.this.mIsProcessFollowRequest = false;
                                }
                            });
                    // Cleared once the request is sent, so onResume does not send it again.
                    PublisherVideoFragment.this.mPendingRunnable = null;
                }
            }
        };

        // Without a login, a login is requested and the follow waits for onResume.
        if (!VideoSDKManager.getInstance().isLoggedIn()) {
            VideoSDKManager.getInstance().requestLogin();
        } else {
            mPendingRunnable.run();
        }
    }
}
