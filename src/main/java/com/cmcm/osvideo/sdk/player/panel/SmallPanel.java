/*
 * Builds and drives the player's control overlay. bind inflates the layout, routes the clickable
 * views to onClick, creates eight 500 ms alpha animators that share one PanelAnimatorListener, and
 * shows the thumbnail. The shown and loading flags, together with VideoModeManager's current and
 * previous panel modes, decide which views are visible. Each mode change in this class hides the
 * controls under the old mode, switches mode, then shows them under the new one. Loading start and
 * end swap the loading layout for the controls and report loading time. Duration and progress are
 * in seconds and feed the seek bar, mini progress bar and time texts. Subclasses supply
 * togglePlayback.
 */
package com.cmcm.osvideo.sdk.player.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.VideoSDKManager.VideoItemType;
import com.cmcm.osvideo.sdk.loader.LikeCache;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.core.BasePanel;
import com.cmcm.osvideo.sdk.player.core.PlayerCallback;
import com.cmcm.osvideo.sdk.player.entity.OSPlayerState.playerState;
import com.cmcm.osvideo.sdk.player.facebookplayer.FaceBookPlayer;
import com.cmcm.osvideo.sdk.player.manager.VideoModeManager.panelMode;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.player.youtubeplayer.YoutubePlayer;
import com.cmcm.osvideo.sdk.report.V3Reporter;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.utilities.DensityUtils;
import com.cmcm.osvideo.sdk.utilities.ImageLoader;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.NetworkUtils;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.videome.R;

/**
 * 所有控制层的基类
 * 封装好了不同播放器都有的4个布局和多个button
 */
public abstract class SmallPanel extends BasePanel implements View.OnClickListener {
    /**
     * These are created in bind with the shared listener. PanelAnimatorListener reads these fields
     * and matches animators by identity, which is why they are package-private.
     */
    ObjectAnimator fadeInTopBar;
    ObjectAnimator fadeInControls;
    ObjectAnimator fadeInBackButton;
    ObjectAnimator fadeInProgress;
    ObjectAnimator fadeOutTopBar;
    ObjectAnimator fadeOutControls;
    ObjectAnimator fadeOutBackButton;
    ObjectAnimator fadeOutProgress;
    /**
     * Set in createViews and set to null in onRelease. Most methods below read it without a null
     * check.
     */
    protected PlayerCallback player;

    protected LinearLayout bottomBar;
    private FrameLayout overlayLayout;//控制层点击监听
    RelativeLayout topBar;
    private AsyncImageView thumbnailImage;//加载中的大图
    // 横屏播放栏
    protected LinearLayout controlLayout;//播放栏父布局
    protected ImageView playPauseButton;//播放按钮
    private ImageView previousButton;//上一个
    private ImageView nextButton;// 下一个按钮
    private ImageView shadeImage;

    //播放时间
    private TextView durationText;//总时间
    TextView currentTimeText;//当前时间
    private RelativeLayout fullScreenButton;//全屏父布局
    private ImageView enterFullScreenIcon;//小屏图标
    private ImageView exitFullScreenIcon;//全屏图标
    SeekBar seekBar;//全屏时候进度条
    ProgressBar progressBar;//竖屏时候进度条
    ImageView backButton;//返回按钮
    private LinearLayout loadingLayout;//小屏loading大布局
    private RelativeLayout rootView;

    // 横屏标题
    private RelativeLayout actionBar;//全屏title大布局
    private ImageView exitButton;//全屏title退出按钮
    private TextView titleText;//全屏title标题
    private ImageView favoriteButton;//全屏title爱心
    private ImageView shareButton;//全屏title分享
    /**
     * Seconds. setDuration sets it, and onRelease resets it to 0. getProgressPercent treats 0 as
     * unknown, and prepareProgress then falls back to the video's own duration.
     */
    float duration = 0;// 视频时长
    protected Context context;
    /**
     * While true, setControlsVisible ignores requests to show the inner controls, the control bar
     * is neither faded in nor out, and showControls does not resume playback.
     */
    protected boolean loading = false;
    /**
     * Wall-clock milliseconds taken in onLoadingStart. onLoadingEnd or onRelease turns it into
     * whole seconds for the loading report.
     */
    private long loadStartTime = 0;
    /**
     * Seconds, written by ProgressTask on the UI thread. It is read by getProgressPercent.
     */
    float currentProgress = 0;//当前进度

    /**
     * A single instance is attached to every animator, so one object holds the show and hide rules
     * for all eight.
     */
    private Animator.AnimatorListener animatorListener = new PanelAnimatorListener(this);
    private SeekBar.OnSeekBarChangeListener seekListener = new PanelSeekListener(this);


    public SmallPanel(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Hidden views use INVISIBLE rather than GONE, so they keep their space and neighbouring views
     * do not shift as controls fade in and out.
     */
    protected static void setVisibleAndEnabled(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
            view.setEnabled(true);
        } else {
            view.setVisibility(View.INVISIBLE);
            view.setEnabled(false);
        }
    }

    /**
     * createViews must run first, because everything below reads the inflated views and
     * player. The final setControlsVisible(true) uses the mode that is current at bind time.
     */
    public final void bind(PlayerCallback callback) {
        createViews(callback);

        PlayerManager.getInstance().getVisibilityDispatcher().dispatchVisibility(View.INVISIBLE);
        // For any host whose package name differs from this fixed one, the back and exit buttons
        // get the light back icon and extra padding. createViews makes the same check to swap the
        // seek bar drawables.
        boolean isVideoMe = "com.cmcm.videome".equals(context.getPackageName());
        if (!isVideoMe) {
            backButton.setImageResource(R.drawable.ic_back_light_sdk);
            backButton.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(8), DensityUtils.dpToPx(8), DensityUtils.dpToPx(10));
            exitButton.setImageResource(R.drawable.ic_back_light_sdk);
            exitButton.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(13), DensityUtils.dpToPx(8), DensityUtils.dpToPx(10));
        }
        // Sets both bars' max and the duration text before any progress arrives, so progress
        // values land on the right scale.
        setDuration(player.getItem().video.getDuration());

        // The title stays hidden until onLoadingEnd shows it.
        titleText.setVisibility(View.INVISIBLE);
        titleText.setText(player.getItem().video.getTitle());

        // Every click here goes through onClick, which tells views apart by id. The seek bar
        // instead reports to PanelSeekListener.
        overlayLayout.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        backButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekListener);

        // 使用属性动画处理透明度渐变
        fadeInTopBar = ObjectAnimator.ofFloat(topBar, "alpha", 0, 1);
        fadeInTopBar.setDuration(500);
        fadeInTopBar.addListener(animatorListener);
        fadeInControls = ObjectAnimator.ofFloat(controlLayout, "alpha", 0, 1);
        fadeInControls.setDuration(500);
        fadeInControls.addListener(animatorListener);
        fadeInBackButton = ObjectAnimator.ofFloat(backButton, "alpha", 0, 1);
        fadeInBackButton.setDuration(500);
        fadeInBackButton.addListener(animatorListener);
        fadeInProgress = ObjectAnimator.ofFloat(progressBar, "alpha", 0, 1);
        fadeInProgress.setDuration(500);
        fadeInProgress.addListener(animatorListener);

        // Fade-outs run alpha from 1 to 0. The view is hidden and disabled only when the animator
        // ends.
        fadeOutTopBar = ObjectAnimator.ofFloat(topBar, "alpha", 1, 0);
        fadeOutTopBar.setDuration(500);
        fadeOutTopBar.addListener(animatorListener);
        fadeOutControls = ObjectAnimator.ofFloat(controlLayout, "alpha", 1, 0);
        fadeOutControls.setDuration(500);
        fadeOutControls.addListener(animatorListener);
        fadeOutBackButton = ObjectAnimator.ofFloat(backButton, "alpha", 1, 0);
        fadeOutBackButton.setDuration(500);
        fadeOutBackButton.addListener(animatorListener);
        fadeOutProgress = ObjectAnimator.ofFloat(progressBar, "alpha", 1, 0);
        fadeOutProgress.setDuration(500);
        fadeOutProgress.addListener(animatorListener);

        updateThumbnail();
        // This sets visibility directly, with no animation, for whatever panel mode is current at
        // bind time.
        setControlsVisible(true);
    }

    /**
     * Needs a bound player. A bitmap that ImageLoader already holds is shown at once. Otherwise
     * the image loads asynchronously over a black placeholder.
     */
    public final void updateThumbnail() {
        showThumbnail();
        AsyncImageView view = thumbnailImage;
        String url = player.getItem().video.getThumbnail();
        Bitmap bm = ImageLoader.getInstance(view.getContext().getApplicationContext()).getBitmap(url);
        if (bm != null)
            view.setImageBitmap(bm);
        else
            view.loadImage(url, android.R.color.black);
    }

    /**
     * Does nothing when no player is bound. Unlike updateThumbnail, this load fades in.
     */
    public final void refreshInfo() {
        if (player != null) {
            durationText.setText(AppUtils.formatDuration(player.getItem().video.getDuration()));
            thumbnailImage.loadImageWithFade(player.getItem().video.getThumbnail(), android.R.color.black, false);
        }
    }

    /**
     * The callback is stored first. The layout is inflated with no parent, so getView returns a
     * root that the caller must attach. A subclass that overrides this must still assign every
     * field below, because bind reads them right after this call.
     */
    protected void createViews(PlayerCallback callback) {
        this.player = callback;
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.os_player_control_panel, null);
        overlayLayout = (FrameLayout) rootView.findViewById(R.id.player_overlay);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.player_bottom_bar);
        topBar = (RelativeLayout) rootView.findViewById(R.id.player_top_bar);
        thumbnailImage = (AsyncImageView) rootView.findViewById(R.id.player_thumbnail);
        durationText = (TextView) rootView.findViewById(R.id.player_duration);
        currentTimeText = (TextView) rootView.findViewById(R.id.player_current_time);
        seekBar = (SeekBar) rootView.findViewById(R.id.player_seek_bar);

        progressBar = (ProgressBar) rootView.findViewById(R.id.player_mini_progress);

        // Same package-name check as in bind. Other hosts get the alternate thumb and progress
        // drawables.
        boolean isVideoMe = "com.cmcm.videome".equals(seekBar.getContext().getPackageName());
        if (!isVideoMe) {
            Drawable thumb = android.support.v4.content.ContextCompat.getDrawable(seekBar.getContext(), R.drawable.player_seek_thumb_sdk);
            Drawable progress = android.support.v4.content.ContextCompat.getDrawable(seekBar.getContext(), R.drawable.player_seek_progress_sdk);
            Drawable progressbarDrawable = android.support.v4.content.ContextCompat.getDrawable(seekBar.getContext(), R.drawable.player_mini_progress_sdk);
            seekBar.setThumb(thumb);
            seekBar.setProgressDrawable(progress);
            progressBar.setProgressDrawable(progressbarDrawable);
        }
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.player_loading_layout);
        fullScreenButton = (RelativeLayout) rootView.findViewById(R.id.player_fullscreen_toggle);
        enterFullScreenIcon = (ImageView) rootView.findViewById(R.id.player_fullscreen_enter_icon);
        exitFullScreenIcon = (ImageView) rootView.findViewById(R.id.player_fullscreen_exit_icon);
        //横屏播放
        controlLayout = (LinearLayout) rootView.findViewById(R.id.player_control_bar);//播放栏父布局
        playPauseButton = (ImageView) rootView.findViewById(R.id.player_play_pause);//播放按钮
        previousButton = (ImageView) rootView.findViewById(R.id.player_prev);//上一个
        nextButton = (ImageView) rootView.findViewById(R.id.player_next);//下一个
        shadeImage = (ImageView) rootView.findViewById(R.id.player_shade);
        actionBar = (RelativeLayout) rootView.findViewById(R.id.player_fs_title_bar);
        exitButton = (ImageView) rootView.findViewById(R.id.player_fs_exit);
        titleText = (TextView) rootView.findViewById(R.id.player_title);
        favoriteButton = (ImageView) rootView.findViewById(R.id.player_like);
        shareButton = (ImageView) rootView.findViewById(R.id.player_share);
        backButton = (ImageView) rootView.findViewById(R.id.player_back);
    }

    /**
     * Mode-specific views follow only the current mode: the back button in DETAIL, and the title
     * bar plus previous/next in FULL_SCREEN. Views of other modes keep their state, which is why
     * callers hide under the old mode before switching. The mini progress bar always gets the
     * opposite of the seek bar, so it shows while the controls are hidden.
     */
    protected void setControlsVisible(boolean visible) {
        if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == panelMode.DETAIL) {
            setVisibleAndEnabled(backButton, visible);//返回按钮
        }
        if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == panelMode.FULL_SCREEN) {
            setVisibleAndEnabled(actionBar, visible);//全屏title大布局
            setVisibleAndEnabled(previousButton, visible);//上一个
            setVisibleAndEnabled(nextButton, visible);//下一个
        }
        if ((loading && !visible)//loading时候参数都给false了，恢复内部控件默认显示
                || (!loading)) { //非loading时候外面给什么参数显示什么参数
            // Example: loading with visible true skips these five calls. Loading with false hides
            // them and shows the mini bar. When not loading, visible is applied as given.
            setVisibleAndEnabled(seekBar, visible);
            setVisibleAndEnabled(currentTimeText, visible);
            setVisibleAndEnabled(durationText, visible);
            setVisibleAndEnabled(fullScreenButton, visible);
            setVisibleAndEnabled(progressBar, !visible);
        }
    }

    /**
     * Null until createViews has run.
     */
    public final View getView() {
        return rootView;
    }

    /**
     * 控制层显示
     */
    @Override
    protected final void showControls() {
        // Fades in only if not already shown. Playback then resumes unless loading, or unless
        // OSPlayer or the player's YouTube/Facebook state reports a pause, so revealing the controls
        // never undoes a pause.
        if (!shown) {
            playShowAnimations();
        }
        if (!loading && !OSPlayer.isPaused() && player.getPlayerState() != playerState.YOUTUBE_PLAYER_STATE_PAUSED && player.getPlayerState() != playerState.FACEBOOK_PLAYER_STATE_PAUSE)
            OSPlayer.play();
    }

    /**
     * 4个layout出现动画
     * showControls 里调用
     */
    public final void playShowAnimations() {
        // The top bar fades in while the mini progress bar fades out, swapping the two. shown
        // becomes true at once, before the 500 ms fades finish.
        fadeInTopBar.start();
        fadeOutProgress.start();
        PlayerManager.getInstance().getController();
        if (!loading) {
            fadeInControls.start();
        }
        if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == panelMode.DETAIL) {
            fadeInBackButton.start();
        }
        shown = true;
    }

    /**
     * 控制层隐藏
     */
    @Override
    protected final void hideControls() {
        // Mirrors playShowAnimations. Nothing fades while the player reports the Facebook paused
        // state, so the controls stay up during that pause. Faded views remain clickable until
        // their animator ends.
        if (shown && player.getPlayerState() != playerState.FACEBOOK_PLAYER_STATE_PAUSE) {
            fadeOutTopBar.start();
            fadeInProgress.start();
            PlayerManager.getInstance().getController();
            if (!loading)
                fadeOutControls.start();
            if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == panelMode.DETAIL) {
                fadeOutBackButton.start();
            }
            shown = false;
        }
        // Message 8 is removed even when nothing was hidden. PanelSeekListener removes the same
        // message when a drag starts.
        if (OSPlayer.getHandler() != null){
            OSPlayer.getHandler().removeMessages(8);
        }
    }

    /**
     * 显示loading panel
     * <p>
     * 其余布局都设置为不显示，loading layout 显示
     * 返回按钮显示
     */
    @Override
    protected void onLoadingStart() {

        Logger2.logDebug("jialinSmallPanel", "showloading");
        loading = true;
        // This is the start time for the loading report, which is sent by onLoadingEnd or, if
        // playback is released first, by onRelease.
        loadStartTime = System.currentTimeMillis();//获取系统当前时间
        loadingLayout.setVisibility(View.VISIBLE);
        thumbnailImage.setVisibility(View.VISIBLE);
        actionBar.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        controlLayout.setVisibility(View.INVISIBLE);
        exitFullScreenIcon.setVisibility(View.INVISIBLE);
        shadeImage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        // loading is already true here, so the five inner views are hidden, and the mini progress
        // bar set invisible just above is made visible again.
        setControlsVisible(false);
        // In DETAIL the back button stays usable through loading. Its alpha is reset because a
        // finished fade-out leaves it at 0.
        if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == panelMode.DETAIL) {
            setVisibleAndEnabled(backButton, true);
            backButton.setAlpha(1f);
        }
    }

    /**
     * 隐藏loading panel
     */
    @Override
    protected void onLoadingEnd() {
        Logger2.logDebug("jialinSmallPanel", "hideLoading");
        // loading must be cleared before setControlsVisible(true) and showControls, or both
        // would keep the controls hidden and playback stopped.
        loading = false;
        thumbnailImage.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        // The thumbnail and loading layout give way to the shade and title.
        shadeImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        setControlsVisible(true);
        // The full-screen icons follow the mode that is current when loading ends.
        updateFullScreenIcons();
        showControls();
        updatePlayButton(null);//更新全屏状态的播放按钮
        if (player != null) {
            long endTime = System.currentTimeMillis();
            long duration = endTime - loadStartTime;
            // Integer division truncates: a load of 2,999 ms reports 2 seconds.
            int loadingSeconds = (int) (duration / 1000);
            VideoStatsReporter.reportVideoLoading(player, loadingSeconds);
        }
    }

    /**
     * 播放器销毁
     */
    @Override
    protected final void onRelease() {
        // A release during loading reports the time spent so far. Once player is null below,
        // onLoadingEnd skips its own report.
        if (loading) {
            if (player != null) {
                long endTime = System.currentTimeMillis();
                long duration = endTime - loadStartTime;
                int loadingSeconds = (int) (duration / 1000);
                VideoStatsReporter.reportVideoLoading(player, loadingSeconds);
            }
        }
        currentProgress = 0;
        duration = 0;
        // After release, player and context are null, so bind must run again before any
        // method that reads them.
        player = null;
        context = null;
    }

    @Override
    protected final void onDetached() {
        // Only the back-button fade-in is cancelled. cancel() fires onAnimationEnd after
        // onAnimationCancel, so the listener still leaves the back button visible and enabled.
        if (fadeInBackButton.isRunning()) {
            fadeInBackButton.cancel();
        }
    }

    /**
     * 所有点击事件
     */
    @Override
    public void onClick(View view) {
        // Clicks are dropped when they come too soon after the last one. An
        // inactive player ignores all clicks.
        if (ClickThrottle.isRapidTapWhenReady() || ClickThrottle.isRapidTap()) {
            return;
        }
        if (player.isReady()) {
            // Every accepted click first collapses the controller's panel and hides the soft
            // keyboard, before the action for the clicked view.
            PlayerManager.getInstance().getController().collapsePanel();
            if (rootView != null) {
                InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }

            if (view.getId() == R.id.player_overlay) {//control布局蒙层 4个布局显示或隐藏
                // An overlay tap hides the controls only when they are shown and not loading; any
                // other tap shows them. Each direction is skipped while the opposite top-bar fade
                // is running, so taps during a 500 ms fade do nothing.
                if (!loading && shown) {
                    if (fadeInTopBar == null || !fadeInTopBar.isRunning()) {
                        hideControls();
                    }
                } else {
                    if (fadeOutTopBar == null || !fadeOutTopBar.isRunning()) {
                        showControls();
                    }
                }
            } else if (view.getId() == R.id.player_play_pause) {// 播放或者暂停按钮
                // Playback toggles only when NetworkUtils.showNetworkToast returns true.
                if (NetworkUtils.showNetworkToast()) {
                    togglePlayback();
                }
            } else if (view.getId() == R.id.player_back) {//返回按钮
                // This is false during the back button's fade-in, when PanelAnimatorListener keeps
                // it disabled.
                if (backButton.isEnabled()) {
                    player.onBackClick();
                    // Hides under the current mode, switches to SMALL_PANEL, then shows the
                    // controls for that mode.
                    setControlsVisible(false);
                    PlayerManager.getInstance().getVideoModeManager().setPanelMode(panelMode.SMALL_PANEL);
                    setControlsVisible(true);
                }
            } else if (view.getId() == R.id.player_fullscreen_toggle) {//全屏切换
                if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == panelMode.FULL_SCREEN) {
                    exitFullScreen(false);
                } else {
                    // Entering full screen is ignored while the host is moving the player.
                    if (!OSPlayer.isPlayerMoving()) {
                        //切到全屏

                        setControlsVisible(false);

                        PlayerManager.getInstance().getVideoModeManager().setPanelMode(panelMode.FULL_SCREEN);

                        setControlsVisible(true);

                        // The mode is set to FULL_SCREEN before these calls, so nav buttons,
                        // icons, favourite and panel size all see the new mode. context is cast to
                        // Activity below, so the panel must be built with an Activity context.
                        updateNavButtons(false);
                        updateFullScreenIcons();
                        updateFavoriteIcon();
                        showControls();
                        titleText.setText(player.getItem().video.getTitle());
                        VideoSDKManager.getInstance().hideStatusBar();
                        PlayerManager.getInstance().getPlayerViewManager().switchToFullScreen();
                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        updatePanelSize();
                    }
                }
            } else if (view.getId() == R.id.player_prev) {//上一个 横屏
                if (NetworkUtils.showNetworkToast()) {
                    //控制全屏播放栏上一个图标点击
                    boolean fromDetail = PlayerManager.getInstance().getVideoModeManager().previousPanelMode == panelMode.DETAIL;
                    // The list is chosen by previousPanelMode: the detail list when full screen was entered
                    // from DETAIL, otherwise the controller's playlist.
                    OVideo video = null;
                    if (fromDetail) {
                        video = VideoSDKManager.getInstance().getVideoDetailController().findPreviousVideo(player.getItem(), true);
                    } else {
                        video = PlayerManager.getInstance().getController().getCallback().getPreviousVideo(player.getItem());
                    }
                    // With no previous video, the button shows its disabled image and message 512
                    // is sent. The player is left as it is.
                    if (video == null) {
                        previousButton.setBackgroundResource(R.drawable.player_ic_prev_disabled);
                        YoutubePlayer.sendPlayerMessage(512);
                    } else if (video.getVideoType() == player.getItem().video.getVideoType() && video.getVideoType() != OVideo.TYPE_FACEBOOK) {
                        // A video of the same type, and not a Facebook one, is switched in place in the
                        // running player. Any other case sets the video and restarts the player.
                        switchVideo(video, fromDetail);
                        player.setVideo(video);
                        updateFavoriteIcon();
                        // The title text is updated while the title view stays hidden.
                        titleText.setVisibility(View.INVISIBLE);
                        titleText.setText(player.getItem().video.getTitle());
                        updateNavButtons(true);
                        updateThumbnail();
                        YoutubePlayer.sendPlayerMessage(2);
                    } else {
                        // 不同类型的视频需要重新创建播放器
                        if (video.getVideoType() == OVideo.TYPE_YOUTUBE_SDK) {
                            VideoSDKManager.getInstance().setDetailVisibility(View.INVISIBLE);
                        }
                        player.setVideo(video);
                        updateNavButtons(true);
                        PlayerManager.getInstance().getPlayerViewManager().removeFullScreenViews();
                        OSPlayer.getPlayer().restart();
                    }
                }
            } else if (view.getId() == R.id.player_next) {//下一个 横屏
                // Same flow as the previous button, with findNextVideo and getNextVideo and the
                // next button's disabled image.
                if (NetworkUtils.showNetworkToast()) {
                    //控制全屏播放栏下一个图标点击
                    boolean fromDetail = PlayerManager.getInstance().getVideoModeManager().previousPanelMode == panelMode.DETAIL;
                    OVideo video = null;
                    if (fromDetail) {
                        video = VideoSDKManager.getInstance().getVideoDetailController().findNextVideo(player.getItem(), true);
                    } else {
                        video = PlayerManager.getInstance().getController().getCallback().getNextVideo(player.getItem());
                    }
                    if (video == null) {
                        nextButton.setBackgroundResource(R.drawable.player_ic_next_disabled);
                        YoutubePlayer.sendPlayerMessage(512);
                    } else if (video.getVideoType() == player.getItem().video.getVideoType() && video.getVideoType() != OVideo.TYPE_FACEBOOK) {
                        switchVideo(video, fromDetail);
                        player.setVideo(video);
                        updateFavoriteIcon();
                        titleText.setVisibility(View.INVISIBLE);
                        titleText.setText(player.getItem().video.getTitle());
                        updateNavButtons(true);
                        updateThumbnail();
                        YoutubePlayer.sendPlayerMessage(2);
                    } else {
                        if (video.getVideoType() == OVideo.TYPE_YOUTUBE_SDK) {
                            VideoSDKManager.getInstance().setDetailVisibility(View.INVISIBLE);
                        }
                        player.setVideo(video);
                        updateNavButtons(true);
                        PlayerManager.getInstance().getPlayerViewManager().removeFullScreenViews();
                        OSPlayer.getPlayer().restart();
                    }
                }
            } else if (view.getId() == R.id.player_fs_exit) {//结束全屏
                exitFullScreen(false);
            } else if (view.getId() == R.id.player_like) {//爱心
                // Like toggles LikeCache membership and reports 1 on like or -1 on unlike to
                // V3Reporter. The like-click stat is sent only on like. The icon comes from the
                // flipped value, not from a second cache read.
                boolean isLiked = LikeCache.contains(player.getItem().video);
                if (isLiked) {
                    LikeCache.remove(player.getItem().video);
                    V3Reporter.reportVideoList(player.getItem().getScenario(), player.getItem().getUPack(), player.getItem().video, -1, 1);
                } else {
                    LikeCache.add(player.getItem().video);
                    VideoStatsReporter.reportLikeClick(player.getItem().video, AppUtils.getLocation(player.getItem().getScenario(), null));
                    V3Reporter.reportVideoList(player.getItem().getScenario(), player.getItem().getUPack(), player.getItem().video, 1, 1);
                }
                isLiked = !isLiked;
                Drawable likeIcon = context.getResources().getDrawable(isLiked ?
                        R.drawable.ic_like_on : R.drawable.player_ic_like_off);
                favoriteButton.setImageDrawable(likeIcon);
            } else if (view.getId() == R.id.player_share) {//分享
                // STANDARD items share to the "facebook" target, and all other item types use
                // "custom_dialog".
                if (VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.STANDARD) {
                    VideoSDKManager.getInstance().share(context, player.getItem().getScenario(), player.getItem().getUPack(), player.getItem().video, null, "facebook");
                } else {
                    VideoSDKManager.getInstance().share(context, player.getItem().getScenario(), player.getItem().getUPack(), player.getItem().video, null, "custom_dialog");
                }
            }
        }
    }

    /**
     * 切换视频 横屏上一个下一个
     */
    private void switchVideo(OVideo video, boolean fromDetail) {
        // Both branches play and then set the video. Only the non-detail path notifies the
        // controller callback through onVideoStart. The callers in onClick call setVideo again
        // afterwards.
        if (fromDetail) {
            player.playVideo(video);
            player.setVideo(video);
        } else {
            player.playVideo(video);
            player.setVideo(video);
            PlayerManager.getInstance().getController().getCallback().onVideoStart(player.getItem());
        }
    }

    /**
     * Returns to previousPanelMode, not always to SMALL_PANEL. With delay, switchToSmallPanel and the
     * resize run 500 ms later through ThreadUtils; otherwise they run before this method returns.
     */
    public final void exitFullScreen(boolean delay) {
        // Hiding under FULL_SCREEN first takes down the title bar and previous/next before the
        // mode changes.
        setControlsVisible(false);
        // 切换回原来的页面模式
        PlayerManager.getInstance().getVideoModeManager().setPanelMode(PlayerManager.getInstance().getVideoModeManager().previousPanelMode);
        setControlsVisible(true);
        VideoSDKManager.getInstance().showStatusBar();
        showControls();
        updateFullScreenIcons();
        PlayerManager.getInstance().getController().expandPanel();
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Orientation is already set to portrait before the small-panel switch runs, whether now
        // or 500 ms later.
        Runnable runnable = new FullScreenTask(this);
        if (delay)
            ThreadUtils.post(ThreadUtils.THREAD_UI, runnable, 500);
        else
            runnable.run();
    }

    /**
     * Large controls apply only to FaceBookPlayer in FULL_SCREEN when
     * CommonUtils.hasSoftNavigationKeys() allows them: 53 dp, otherwise 36 dp.
     */
    final void updatePanelSize() {
        boolean isNeedLarger = false;
        if (OSPlayer.getPlayer() instanceof FaceBookPlayer
                && PlayerManager.getInstance().getVideoModeManager().currentPanelMode == panelMode.FULL_SCREEN) {
            isNeedLarger = CommonUtils.hasSoftNavigationKeys();
        }
        if (isNeedLarger) {
            setHeight(53);
        } else {
            setHeight(36);
        }
    }

    /**
     * height is in dp, e.g. 53 or 36. Both full-screen icons get a 15 dp left margin and a 10 dp
     * top margin whatever the height.
     */
    private void setHeight(int height) {
        RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        int viewHeight = DensityUtils.dpToPx(height);
        bottomBarParams.height = viewHeight;
        bottomBar.setLayoutParams(bottomBarParams);

        int margin = DensityUtils.dpToPx(10);
        int leftMargin = DensityUtils.dpToPx(15);
        RelativeLayout.LayoutParams enterIconParams = (RelativeLayout.LayoutParams) enterFullScreenIcon.getLayoutParams();
        RelativeLayout.LayoutParams exitIconParams = (RelativeLayout.LayoutParams) exitFullScreenIcon.getLayoutParams();
        enterIconParams.setMargins(leftMargin, margin, 0, 0);
        exitIconParams.setMargins(leftMargin, margin, 0, 0);
        enterFullScreenIcon.setLayoutParams(enterIconParams);
        exitFullScreenIcon.setLayoutParams(exitIconParams);
    }

    private void updateFavoriteIcon() {
        // COMPACT items use GONE, so the like button gives up its space. Other items get an icon
        // chosen by LikeCache membership.
        if (VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.COMPACT) {
            favoriteButton.setVisibility(View.GONE);
        } else {
            boolean isLiked;
            isLiked = LikeCache.contains(player.getItem().video);
            Drawable likeIcon = context.getResources().getDrawable(isLiked ?
                    R.drawable.ic_like_on : R.drawable.player_ic_like_off);
            favoriteButton.setImageDrawable(likeIcon);
        }
    }

    private void updateNavButtons(boolean setCache) {
        // Lookups here pass false to the detail list, while the click handlers pass true.
        boolean fromDetail = PlayerManager.getInstance().getVideoModeManager().previousPanelMode == panelMode.DETAIL;
        OVideo previousVideo = null;
        OVideo nextVideo = null;
        if (fromDetail) {
            previousVideo = VideoSDKManager.getInstance().getVideoDetailController().findPreviousVideo(player.getItem(), false);
            nextVideo = VideoSDKManager.getInstance().getVideoDetailController().findNextVideo(player.getItem(), false);
        } else {
            previousVideo = PlayerManager.getInstance().getController().getCallback().getPreviousVideo(player.getItem());
            nextVideo = PlayerManager.getInstance().getController().getCallback().getNextVideo(player.getItem());
        }
        // A null neighbour shows the disabled image, but the button stays clickable, and onClick
        // handles a null lookup by sending message 512.
        previousButton.setBackgroundResource(previousVideo == null ? R.drawable.player_ic_prev_disabled : R.drawable.player_ic_prev);
        nextButton.setBackgroundResource(nextVideo == null ? R.drawable.player_ic_next_disabled : R.drawable.player_ic_next);
    }

    /**
     * 1全屏在 退出全屏
     * 2小屏在 展开按钮
     */
    private void updateFullScreenIcons() {
        // Exactly one of the two icons is visible and enabled, depending on whether the mode is
        // FULL_SCREEN.
        if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == panelMode.FULL_SCREEN) {
            setVisibleAndEnabled(enterFullScreenIcon, false);
            setVisibleAndEnabled(exitFullScreenIcon, true);
        } else {
            setVisibleAndEnabled(enterFullScreenIcon, true);
            setVisibleAndEnabled(exitFullScreenIcon, false);
        }
    }

    /**
     * 播放按钮的更新
     */
    public final void updatePlayButton(playerState state) {
        int playButtonRes = 0;
        // Only YouTube states change the icon; any other state leaves the current background. A
        // null state means the state is read from player.
        if (state == null) {
            state = player.getPlayerState();
        }
        switch (state) {
            case YOUTUBE_PLAYER_STATE_PLAYING:
                playButtonRes = R.drawable.player_ic_pause;
                break;
            case YOUTUBE_PLAYER_STATE_PAUSED:
            case YOUTUBE_PLAYER_STATE_CUED:
            case YOUTUBE_PLAYER_STATE_ENDED:
                playButtonRes = R.drawable.player_ic_play;
                break;
            default:
                break;
        }
        if (playButtonRes != 0)
            playPauseButton.setBackgroundResource(playButtonRes);
    }

    /**
     * Can be called off the UI thread, because the view update is posted there. currentProgress
     * changes only when the task runs, so getProgressPercent can lag behind.
     */
    public final void setProgressAsync(float progress) {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new ProgressTask(this, progress));
    }

    /**
     * 设置视频时长
     * 初始化进度条最大值
     */
    public final void setDuration(float seconds) {
        // The fractional seconds are kept in duration, while the bars and text use the truncated
        // value. For example, 90.7 gives max 90, and PanelSeekListener's clamp becomes
        // min(progress, 89.7).
        duration = seconds;
        seekBar.setMax((int) seconds);
        progressBar.setMax((int) seconds);
        durationText.setText(AppUtils.formatDuration((int) duration));
        Logger2.logDebug("jialinSmallPanel", seconds + "setduration");
    }

    public final String getScenario() {
        return player.getItem().getScenario();
    }

    public final int getProgressPercent() {
        // -1 signals an unknown duration. Otherwise the percent is truncated: progress 30 of
        // duration 120 gives 25.
        if (duration == 0)
            return -1;

        return (int) (currentProgress * 100 / duration);
    }

    public final void showThumbnail() {
        setVisibleAndEnabled(thumbnailImage, true);
    }

    public final boolean isLoading() {
        return loading;
    }

    public final void prepareProgress() {
        // The fallback video duration is not stored in duration. Progress is posted as d, so both
        // bars end full with the play icon; e.g. d 0 and video 95 gives max 95 and progress 95.
        int d = (int) duration;
        if (d == 0)
            d = player.getItem().video.getDuration();
        seekBar.setMax(d);
        progressBar.setMax(d);
        durationText.setText(AppUtils.formatDuration(d));
        playPauseButton.setBackgroundResource(R.drawable.player_ic_play);
        setProgressAsync(d);
    }

    /**
     * Needs a bound player. It refreshes the thumbnail, like icon and title for the player's
     * current item.
     */
    public final void refreshItem() {
        updateThumbnail();
        updateFavoriteIcon();
        titleText.setText(player.getItem().video.getTitle());
    }

    /**
     * Counterpart of updatePlayButton for FaceBookPlayer states, always read from player. First
     * frame, playing and buffering show pause; idle, paused, ended and error show play. Any other
     * state leaves the icon unchanged.
     */
    public final void updatePlayStateIcon() {
        int playButtonRes = 0;
        playerState state = player.getPlayerState();
        switch (state) {
            case FACEBOOK_PLAYER_STATE_FIRSTFRAME:
            case FACEBOOK_PLAYER_STATE_PLAYING:
            case FACEBOOK_PLAYER_STATE_BUFFER:
                playButtonRes = R.drawable.player_ic_pause;
                break;
            case FACEBOOK_PLAYER_STATE_IDEL:
            case FACEBOOK_PLAYER_STATE_PAUSE:
            case FACEBOOK_PLAYER_STATE_ENDED:
            case FACEBOOK_PLAYER_STATE_ERROR:
                playButtonRes = R.drawable.player_ic_play;
                break;
            default:
                break;
        }
        if (playButtonRes != 0)
            playPauseButton.setBackgroundResource(playButtonRes);
    }

    /**
     * Called only from the play/pause click, after the network check passes.
     */
    protected abstract void togglePlayback();

}
