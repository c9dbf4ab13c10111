/*
 * Overlay for the video player that holds a publisher header row and an action row (comment, like,
 * detail, share), handles their taps and steers touches while the player is in the small panel
 * mode. A listener registered with the player manager's visibility dispatcher drives
 * setLayoutVisibility, and a shared animator listener shows or hides the two panels when one of
 * the four animators starts or ends. Like and follow taps update LikeCache or FollowManager,
 * refresh the visible video list and send stats. dispatchTouchEvent keeps per-gesture state in
 * downX, downY, scrolling and seekBarTouched, which each ACTION_DOWN resets.
 */
package com.cmcm.osvideo.sdk.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.LikeCache;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.manager.VisibilityListener;
import com.cmcm.osvideo.sdk.player.manager.VideoModeManager;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.report.V3Reporter;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.videolist.VideoListView;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.videome.R;

public class PlayerLayout extends LinearLayout implements View.OnClickListener {
    FollowLayout followLayout;
    RelativeLayout detailPanel;
    LinearLayout actionPanel;

    private AsyncCircleImageView publisherAvatar;
    private TextView publisherName;
    private TextView enterDetailButton;
    private TextView likeButton;
    private TextView enterDetailAltButton;
    private TextView shareButton;

    /**
     * Set while a follow request is in flight and cleared in both onSuccess and onError, so
     * further taps on the follow control send nothing until the current request ends.
     */
    boolean followRequestPending = false;

    /**
     * The four animators are matched by identity in animatorListener; an animator that is none of
     * them leaves both panels untouched.
     */
    ObjectAnimator showPanelAnimator = null;
    ObjectAnimator showActionAnimator = null;
    ObjectAnimator hidePanelAnimator = null;
    ObjectAnimator hideActionAnimator = null;
    private Animator.AnimatorListener animatorListener;

    public PlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Visibility changes at the edges of an animation: show animators make their panel VISIBLE
        // when they start, and hide animators make it INVISIBLE only once they end, so the panel
        // stays on screen while it animates out.
        animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animation == showPanelAnimator) {
                    detailPanel.setVisibility(View.VISIBLE);
                } else if (animation == showActionAnimator) {
                    actionPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation == hidePanelAnimator) {
                    detailPanel.setVisibility(View.INVISIBLE);
                } else if (animation == hideActionAnimator) {
                    actionPanel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        // modeListener is a field initializer, which runs after super() and before the rest of
        // this constructor, so the listener is already non-null when it is registered here.
        PlayerManager.getInstance().getVisibilityDispatcher().setListener(modeListener);

    }

    /**
     * The value is used directly as a View visibility constant, so it must be VISIBLE,
     * INVISIBLE or GONE.
     */
    private VisibilityListener modeListener = new VisibilityListener() {
        @Override
        public void onVisibilityChanged(int visibility) {
            setLayoutVisibility(visibility);
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The views are looked up only after inflation, so setLayoutVisibility and onClick must
        // not run before onFinishInflate or these fields are still null.
        publisherAvatar = (AsyncCircleImageView) findViewById(R.id.avatar);
        publisherName = (TextView) findViewById(R.id.name);
        publisherName.setTextColor(getContext().getResources().getColor(R.color.player_publisher_name));
        followLayout = (FollowLayout) findViewById(R.id.follow_layout);

        publisherAvatar.setOnClickListener(this);
        publisherName.setOnClickListener(this);
        followLayout.setOnClickListener(this);

        detailPanel = (RelativeLayout) findViewById(R.id.publisher_header_row);
        actionPanel = (LinearLayout) findViewById(R.id.player_action_panel);
        View transparentView = findViewById(R.id.player_touch_mask);
        enterDetailButton = (TextView) findViewById(R.id.action_comment);
        likeButton = (TextView) findViewById(R.id.action_like);
        enterDetailAltButton = (TextView) findViewById(R.id.action_detail);
        shareButton = (TextView) findViewById(R.id.action_share);

        enterDetailButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        enterDetailAltButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * The action panel always takes the new value, but the detail panel only follows a change to
     * INVISIBLE and stays as it is when it is GONE; a later VISIBLE shows only the action panel.
     */
    public void setLayoutVisibility(int visibility) {
        actionPanel.setVisibility(visibility);
        if (visibility == INVISIBLE && detailPanel.getVisibility() != View.GONE) {
            detailPanel.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickThrottle reports as too rapid are dropped before any branch runs.
        if (ClickThrottle.isRapidTap()) {
            return;
        }
        if (v.getId() == R.id.name || v.getId() == R.id.avatar) {
            // Taps on the publisher avatar and name are ignored.
        } else if (v.getId() == R.id.follow_layout) {
            // Without a login a tap only asks for one. The user has to tap again to
            // follow.
            if (!VideoSDKManager.getInstance().isLoggedIn()){
                VideoSDKManager.getInstance().requestLogin();
                return;
            }

            // Follow and like always act on the video of the item the player holds at the moment
            // of the tap.
            final OVideo video = OSPlayer.getPlayer().getItem().video;
            if (video.getPublisher() != null && !followRequestPending) {
                followRequestPending = true;

                // The current follow state is read from FollowManager and passed with the request.
                FollowManager.setPublisherFollow(
                        VideoSDKManager.getInstance().getProductId(),
                        VideoSDKManager.getInstance().getYoutubeApiKey(),
                        FollowManager.isFollowed(video.getPublisher().getId()),
                        video.getPublisher().getId(),
                        new Callback() {
                            @Override
                            public void onSuccess(ORequest request, Object object) {
                                followRequestPending = false;

                                // The follow state is read again after the request instead of
                                // inverting the earlier value, so the button shows whatever
                                // FollowManager now holds.
                                boolean targetFollowed =
                                        FollowManager.isFollowed(video.getPublisher().getId());

                                followLayout.setFollowed(targetFollowed);

                                refreshVideoList();

                                // Only a change that ends in the followed state is reported; an
                                // unfollow sends no stats.
                                if (targetFollowed) {
                                    VideoStatsReporter.reportSubscribeClick(
                                            video,
                                            AppUtils.getLocation(null, null),
                                            video.getPublisher().getId(),
                                            video.getPublisher().getName()
                                    );
                                }
                            }

                            @Override
                            public void onError(ORequest request, VolleyError error) {
                                followRequestPending = false;
                            }
                        }
                );
            }
            return;
        } else if (v.getId() == R.id.action_like) {
            final OVideo video = OSPlayer.getPlayer().getItem().video;

            boolean like = true;
            // Likes toggle on LikeCache: a video found in the cache is removed and counts as
            // unliked, otherwise it is added and counts as liked. For example, a video already in
            // the cache gives savedInCache true, like false, the off icon and a report with -1.
            boolean savedInCache = LikeCache.contains(video);
            if (savedInCache) {
                LikeCache.remove(video);
                // The fourth argument is -1 for an unlike and 1 for a like; only a like also goes
                // to VideoStatsReporter.
                V3Reporter.reportVideoList(null, null, null, -1, 1);
            } else {
                LikeCache.add(video);
                VideoStatsReporter.reportLikeClick(video, AppUtils.getLocation(null, null));
                V3Reporter.reportVideoList(null, null, null, 1, 1);
            }
            like = !savedInCache;

            likeButton.setCompoundDrawablesWithIntrinsicBounds(
                    like ? R.drawable.ic_like_on : R.drawable.ic_like_off_player,
                    0, 0, 0);
            // The count text is built from the new like state, so it reflects the tap right away.
            likeButton.setText(video.getLikeCountText(like));

            // The video list is refreshed so its rows show the same like state as the player.
            refreshVideoList();
        } else if (v.getId() == R.id.action_comment) {
            openDetailPage();
            UserLog.onClick(false, "videogb_detailpage_enter", "source", "1");
        } else if (v.getId() == R.id.action_detail) {
            openDetailPage();
            UserLog.onClick(false, "videogb_detailpage_enter", "source", "2");
        } else if (v.getId() == R.id.action_share) {
            // STANDARD video items share with the "facebook" target; every other item type uses
            // "custom_dialog".
            if (VideoSDKManager.getInstance().getVideoItemType() == VideoSDKManager.VideoItemType.STANDARD) {
                VideoSDKManager.getInstance().share(getContext(), null, null, null, null, "facebook");
            } else {
                VideoSDKManager.getInstance().share(getContext(), null, null, null, null, "custom_dialog");
            }
        }
    }

    /**
     * Does nothing when already in full screen or detail. Otherwise it opens the detail controller
     * at 0 and hides the tab bar.
     */
    private void openDetailPage() {
        VideoModeManager.panelMode currentMode = PlayerManager.getInstance().getVideoModeManager().currentPanelMode;
        if (currentMode == VideoModeManager.panelMode.FULL_SCREEN || currentMode == VideoModeManager.panelMode.DETAIL) {
            return;
        }
        VideoSDKManager.getInstance().getVideoDetailController().showDetailPlayer(true, 0, null, null, null);
        VideoSDKManager.getInstance().getBottomBarController().setExpanded(false);
    }

    /**
     * Notifies the adapter only when the visible fragment is a VideoListFragment whose list view
     * exists; in any other case nothing happens.
     */
    static void refreshVideoList() {
        Fragment fragment = VideoSDKManager.getInstance().getVisibleFragment();
        if (fragment instanceof VideoListFragment) {
            VideoListView listView = ((VideoListFragment) fragment).getVideoListView();
            if (listView != null) {
                listView.notifyAdapterChanged();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Outside the small panel, touches take the normal path, wrapped so exceptions from
        // children are swallowed.
        if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode
                != VideoModeManager.panelMode.SMALL_PANEL) {
            return dispatchTouchSuper(ev);
        }
        boolean result;

        // In the small panel, a drag is handed over to the current fragment's view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat only vertical movement starts a hand-over and there is no seek bar
            // check.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrolling = false;
                    downY = ev.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A drag starts once the pointer is more than 50 pixels from the down point;
                    // for example, down at y = 100 and a move at y = 160 gives 60, so scrolling
                    // becomes true.
                    if (!scrolling && Math.abs(downY - ev.getY()) > 50) {
                        scrolling = true;

                        View videoFragmentView = VideoSDKManager.getInstance().findCurrentFragment(false).getView();
                        if (videoFragmentView != null) {
                            // The first forwarded event is rewritten into ACTION_DOWN at screen
                            // coordinates, so the fragment's view begins its own gesture at the
                            // point where the drag was detected.
                            ev.setLocation(ev.getRawX(), ev.getRawY());
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            videoFragmentView.dispatchTouchEvent(ev);
                            return true;
                        }
                    } else if (scrolling) {
                        // Once scrolling, later moves go to the fragment's view at screen
                        // coordinates and are not seen by this layout's children.
                        View videoFragmentView = VideoSDKManager.getInstance().findCurrentFragment(false).getView();
                        if (videoFragmentView != null) {
                            ev.setLocation(ev.getRawX(), ev.getRawY());
                            videoFragmentView.dispatchTouchEvent(ev);
                            return true;
                        }
                    }
                    break;

                default:
                    // Up, cancel and any other action end a drag in the fragment's view; if the
                    // view is null the event falls through to this layout.
                    if (scrolling) {
                        View videoFragmentView = VideoSDKManager.getInstance().findCurrentFragment(false).getView();
                        if (videoFragmentView != null) {
                            ev.setLocation(ev.getRawX(), ev.getRawY());
                            videoFragmentView.dispatchTouchEvent(ev);
                            return true;
                        }
                    }
                    break;
            }
            // The older branch calls super directly, without the exception guard of
            // dispatchTouchSuper.
            result = super.dispatchTouchEvent(ev);
        } else {
            // From KitKat on, movement on either axis can start a hand-over, and gestures that
            // begin on the seek bar are kept here.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrolling = false;

                    downX = ev.getX();
                    downY = ev.getY();

                    // Touches that start on the seek bar stay with this layout.
                    SeekBar seekBar = (SeekBar) findViewById(R.id.player_seek_bar);
                    // The seek bar band runs from its screen top to top plus its height, with a
                    // height of 0 when it is not found; the down point counts only when its raw Y
                    // lies strictly inside.
                    float top = CommonUtils.getViewScreenY(seekBar);
                    float bottom = top + (seekBar != null ? seekBar.getHeight() : 0);
                    boolean inArea = top < ev.getRawY() && ev.getRawY() < bottom;
                    if (inArea) {
                        seekBarTouched = true;
                    } else {
                        seekBarTouched = false;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // While the gesture belongs to the seek bar, every move goes to the children
                    // and the drag hand-over is skipped.
                    if (seekBarTouched) {
                        super.dispatchTouchEvent(ev);
                        return true;
                    }

                    // Here a move past 50 pixels on X or on Y starts the drag, for example 60
                    // pixels across with no vertical change.
                    if (!scrolling && (Math.abs(downX - ev.getX()) > 50 || Math.abs(downY - ev.getY()) > 50)) {
                        scrolling = true;

                        View videoFragmentView = VideoSDKManager.getInstance().findCurrentFragment(false).getView();
                        if (videoFragmentView != null) {
                            ev.setLocation(ev.getRawX(), ev.getRawY());
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            videoFragmentView.dispatchTouchEvent(ev);
                            return true;
                        }
                    } else if (scrolling) {
                        View videoFragmentView = VideoSDKManager.getInstance().findCurrentFragment(false).getView();
                        if (videoFragmentView != null) {
                            ev.setLocation(ev.getRawX(), ev.getRawY());
                            videoFragmentView.dispatchTouchEvent(ev);
                            return true;
                        }
                    }
                    break;

                default:
                    if (scrolling) {
                        View videoFragmentView = VideoSDKManager.getInstance().findCurrentFragment(false).getView();
                        if (videoFragmentView != null) {
                            ev.setLocation(ev.getRawX(), ev.getRawY());
                            videoFragmentView.dispatchTouchEvent(ev);
                            return true;
                        }
                    } else if (seekBarTouched) {
                        // A seek bar gesture ends through the normal path, so the seek bar
                        // receives its up or cancel.
                        return dispatchTouchSuper(ev);
                    }
                    break;
            }
            result = dispatchTouchSuper(ev);
        }

        return result;
    }

    /**
     * Per-gesture touch state for dispatchTouchEvent, reset on each ACTION_DOWN.
     */
    private float downX = 0;
    private float downY = 0;

    private boolean scrolling = false;
    private boolean seekBarTouched = false;

    /**
     * Runs the normal dispatch and returns true when a child throws, so the event counts as
     * handled.
     */
    private boolean dispatchTouchSuper(MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
        }
        return true;
    }
}
