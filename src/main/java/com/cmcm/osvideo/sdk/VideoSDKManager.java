/*
 * Coordinates an SDK's video screens inside one host activity. setupForUI checks the static
 * settings, records the activity, content view and host callback, and creates the detail and
 * tab-bar controllers. addFragment adds a fragment and hands it to switchToFragment, which hides
 * or removes the visible fragment, keeps a history of sub-screens for back navigation, and runs
 * the transaction either at once or on a later post. handleBackPress first lets the detail
 * controller consume back, then pops that history. Host queries such as channel, ids and login go
 * to the callback, and the lifecycle hooks do nothing until sApplication is set.
 */
package com.cmcm.osvideo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.t;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.osvideo.sdk.constant.GuessYouLikeFragmentType;
import com.cmcm.osvideo.sdk.fragments.BaseFragment;
import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.manager.VideoModeManager;
import com.cmcm.osvideo.sdk.report.V3Reporter;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.AutoPlaySettings;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.utilities.ConnectivityMonitor;
import com.cmcm.osvideo.sdk.utilities.FontUtils;
import com.cmcm.osvideo.sdk.utilities.InstallTracker;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.NetworkUtils;
import com.cmcm.osvideo.sdk.utilities.ProcessUtil;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.sdk.videolist.VideoListView;
import com.cmcm.osvideo.sdk.view.BottomBarController;
import com.cmcm.osvideo.sdk.view.VideoDetailController;
import com.cmcm.osvideo.sdk.view.VideoDetailView;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.recyclelibrary.manager.RecyclerBuilderHolder;
import com.cmcm.videome.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide singleton that places SDK fragments in one host activity. The static SdkSettings
 * values must be set before setupForUI.
 */
public final class VideoSDKManager {
    /**
     * Returned by getProductId and getYoutubeApiKey only while no callback has been given to
     * setupForUI.
     */
    private static String sFallbackProductId = null;
    private static String sFallbackYoutubeApiKey = null;
    /**
     * Cleared by onActivityDestroy, so the next getInstance builds a fresh manager with all
     * per-instance state reset.
     */
    private static VideoSDKManager sInstance = null;
    private static Application sApplication = null;
    /**
     * Cached process type; null means not yet computed.
     */
    private static ProcessUtil.ProcessType sProcessType = null;
    private int contentLayoutId;
    /**
     * Fragment hidden by setDetailVisibility(INVISIBLE); while non-null, a VISIBLE call has
     * something to restore.
     */
    private Fragment hiddenFragment;
    /**
     * True when the detail view was hidden together with hiddenFragment, so the VISIBLE restore
     * shows it again.
     */
    private boolean detailWasShown;
    FragmentActivity activity = null;
    private ViewGroup contentView = null;
    private GuessYouLikeCallback callback = null;
    private VideoDetailController detailController = null;
    private BottomBarController bottomBarController = null;
    /**
     * Back history of screens left by forward moves to sub-screens; cleared whenever a top-level
     * screen is shown.
     */
    private FragmentStack fragmentHistory = new FragmentStack();
    private VideoItemType videoItemType = VideoItemType.COMPACT;
    private int errorLayoutId = -1;
    private int emptyLayoutId = -1;
    private int retryButtonId = -1;
    private int loadingLayoutId = -1;
    /**
     * Content view background saved on INVISIBLE and put back on VISIBLE.
     */
    private Drawable previousBackground = null;

    /**
     * The type is cached after the first non-null result; if AppUtils returns null, the lookup
     * runs again on the next call.
     */
    private static ProcessUtil.ProcessType getProcessType() {
        if (sProcessType == null) {
            sProcessType = AppUtils.getProcessType(CommonUtils.getProcessName());
        }
        return sProcessType;
    }

    public static boolean isUiProcess() {
        return getProcessType() == ProcessUtil.ProcessType.PROCESS_UI;
    }

    private VideoSDKManager() {
    }

    /**
     * The synchronized modifier and the inner block both lock VideoSDKManager.class, so at most
     * one instance exists until onActivityDestroy clears it.
     */
    public static synchronized VideoSDKManager getInstance() {
        VideoSDKManager videoSDKManager;
        synchronized (VideoSDKManager.class) {
            if (sInstance == null) {
                sInstance = new VideoSDKManager();
            }
            videoSDKManager = sInstance;
        }
        return videoSDKManager;
    }

    /**
     * Stored in SdkSettings.v3ProductId. setupForUI rejects an empty value.
     */
    public static void setV3ProductId(String str) {
        SdkSettings.v3ProductId = str;
    }

    /**
     * Stored in SdkSettings.productId. setupForUI rejects an empty value.
     */
    public static void setProductId(String str) {
        SdkSettings.productId = str;
    }

    /**
     * Stored in SdkSettings.youtubeApiKey. setupForUI rejects an empty value.
     */
    public static void setYoutubeApiKey(String str) {
        SdkSettings.youtubeApiKey = str;
    }

    /**
     * Only consulted while no callback is set.
     */
    public static void setFallbackProductId(String str) {
        VideoSDKManager.sFallbackProductId = str;
    }

    public static void setFallbackYoutubeApiKey(String str) {
        VideoSDKManager.sFallbackYoutubeApiKey = str;
    }

    /**
     * Requires all three SdkSettings values to be non-empty, or it throws RuntimeException before
     * any state changes. Fragments always go into R.id.os_video_fragment_content.
     */
    public final void setupForUI(FragmentActivity activity, ViewGroup contentView, ViewGroup tabBar, int contentLayoutId,
            GuessYouLikeCallback callback) {
        // When several values are missing, the message names the first one checked: V3 product id,
        // then product id, then the API key.
        if (TextUtils.isEmpty(SdkSettings.v3ProductId)) {
            throw new RuntimeException("V3 Product Id is Empty, setup by #setV3ProductId");
        }
        if (TextUtils.isEmpty(SdkSettings.productId)) {
            throw new RuntimeException("Product Id is Empty, setup by #setProductId");
        }
        if (TextUtils.isEmpty(SdkSettings.youtubeApiKey)) {
            throw new RuntimeException("Youtube API Key is Empty, setup by #setYoutubeAPIKey");
        }
        // Setting sApplication here enables handleBackPress and the lifecycle hooks, which return
        // early while it is null.
        sApplication = activity.getApplication();
        Log.d("VideoSDKManager", "setupForUI sApp:" + sApplication + " this:" + this);
        this.activity = activity;
        this.contentView = contentView;
        this.contentLayoutId = R.id.os_video_fragment_content;
        this.callback = callback;
        // Built around contentView; back handling, lifecycle hooks and setDetailVisibility all
        // reach the detail view through this controller.
        detailController = new VideoDetailController(this.contentView);
        Context currentContext = activity;
        // Hosts other than the main app report under their own scenario ids.
        if (!"com.cmcm.videome".equals(currentContext.getPackageName())) {
            // These are static fields, so the replacement holds for every later list fragment,
            // detail view and report in the process.
            VideoListFragment.SCENARIO_RECOMMEND = "0x001c1616";
            VideoListFragment.SCENARIO_PUBLISHER = "0x001c0e0e";
            VideoListFragment.SCENARIO_ALBUM_DETAIL = "0x001c1717";
            VideoDetailView.reportId = "0x001c1919";
            V3Reporter.reportUrl = "http://report.example/news/report?";
        }
        // ScreenUtils receives the activity itself, while AutoPlaySettings gets only the
        // application context.
        ScreenUtils.init((Activity) currentContext);
        AutoPlaySettings.init(currentContext.getApplicationContext());
        UserLog.init();
        // Created last; switchToFragment and setDetailVisibility dereference it, so they need
        // setupForUI to have completed.
        this.bottomBarController = new BottomBarController(tabBar);
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * Also computes the process type now, so isUiProcess can answer from the cache.
     */
    public static void setApplication(Application application) {
        sApplication = application;
        getProcessType();
    }

    public final Context getContext() {
        return activity;
    }

    public final String getInstallChannel() {
        // Prefers the channel InstallTracker already holds. Otherwise it asks the callback and, if
        // that gives a non-empty value, stores it in InstallTracker so later calls find it there.
        // With no stored channel and no callback the result is null.
        String channel = InstallTracker.getChannel(sApplication);
        if (TextUtils.isEmpty(channel)) {
            String channelId;
            if (callback == null) {
                channelId = null;
            } else {
                channelId = callback.getChannelId();
            }
            channel = channelId;
            if (!TextUtils.isEmpty(channel)) {
                InstallTracker.initChannel(sApplication, channel, "10000000");
            }
        }
        return channel;
    }

    public final String getProductId() {
        return callback == null ? sFallbackProductId : callback.getUserId();
    }

    public final String getYoutubeApiKey() {
        return callback == null ? sFallbackYoutubeApiKey : callback.getLanguage();
    }

    public final String getChannelId() {
        if (callback == null) {
            return null;
        }
        return callback.getRegion();
    }

    public final boolean isLoggedIn() {
        // False whenever no callback is set.
        return callback != null && callback.isLoggedIn();
    }

    /**
     * Silently ignored without a callback.
     */
    public final void requestLogin() {
        if (callback != null) {
            callback.requestLogin();
        }
    }

    /**
     * Both binding helpers delegate to the ToolbarManager singleton; this one ties the toolbar to
     * a fragment, the next one only detaches it.
     */
    public static void bindToolbar(BaseFragment currentFragment, Toolbar toolbar) {
        ToolbarManager.getInstance().attach(currentFragment, toolbar);
    }

    public static void bindToolbarOnly(Toolbar toolbar) {
        ToolbarManager.getInstance().detach(toolbar);
    }

    public static void bindToolbarWithTitle(BaseFragment currentFragment, Toolbar toolbar, TextView headerTitle) {
        ToolbarManager.getInstance().attachWithTitle(currentFragment, toolbar, headerTitle);
    }

    public final int getEmptyLayoutId() {
        Logger2.logDebug("VideoSDKManager",
                "getEmptyLayoutId sApp:" + sApplication + " this:" + this + " mEmptyLayoutId:" + emptyLayoutId);
        return emptyLayoutId;
    }

    public final int getErrorLayoutId() {
        Logger2.logDebug("VideoSDKManager",
                "getErrorLayoutId sApp:" + sApplication + " this:" + this + " mErrorLayoutId:" + errorLayoutId);
        return errorLayoutId;
    }

    public final int getRetryButtonId() {
        Logger2.logDebug("VideoSDKManager",
                "getRetryButtonId sApp:" + sApplication + " this:" + this + " mRetryButtonId:" + retryButtonId);
        return retryButtonId;
    }

    public final int getLoadingLayoutId() {
        return loadingLayoutId;
    }

    /**
     * Returns the first child that is non-null, visible and a VideoListFragment, or null when the
     * child list is null or nothing matches; list order decides between several matches.
     */
    private static VideoListFragment findVisibleChildVideoList(Fragment fragment) {
        List<Fragment> list = fragment.getChildFragmentManager().getFragments();
        if (list == null) {
            Logger2.logDebug("VideoSDKManager", "getCurrentChildFragment list is null");
            return null;
        }
        Iterator<Fragment> iter = list.iterator();
        Fragment fg;
        do {
            if (!iter.hasNext()) {
                return null;
            }

            fg = iter.next();
        }
        while (fg == null || !fg.isVisible() || !(fg instanceof VideoListFragment));

        return ((VideoListFragment) fg);
    }

    public final Fragment getVisibleFragment() {
        return findCurrentFragment(true);
    }

    /**
     * Takes the first visible top-level fragment in manager order. With needFindChild and a result
     * that is not a list, it returns that fragment's visible child list instead, which is null
     * when none exists even though a visible fragment does.
     */
    public final Fragment findCurrentFragment(boolean needFindChild) {
        if (activity == null) {
            return null;
        }
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        if (list == null) {
            Logger2.logDebug("VideoSDKManager", "getCurrentFragment list is null");
            return null;
        }
        Iterator<Fragment> iter = list.iterator();
        Fragment fg;
        do {
            if (!iter.hasNext())
                return null;

            fg = iter.next();
        }
        while (fg == null || !fg.isVisible());

        if (needFindChild && !(fg instanceof VideoListFragment)) {
            return findVisibleChildVideoList(fg);
        }
        return fg;
    }

    /**
     * Searches top-level fragments only and compares tags exactly; tag must be non-null because
     * equals is called on it.
     */
    public final Fragment findFragmentByTag(String tag) {
        if (activity == null) {
            return null;
        }
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        if (list == null) {
            Logger2.logDebug("VideoSDKManager", "getCurrentFragment list is null");
            return null;
        }
        Iterator<Fragment> iterator = list.iterator();
        Fragment fragment;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            fragment = iterator.next();
        }
        while (fragment == null || !tag.equals(fragment.getTag()));

        return fragment;
    }

    /**
     * Returns null when there is no activity or the manager's list is null, otherwise a possibly
     * empty list. Each top-level fragment adds itself if it is a list, else its first child list,
     * visible or not.
     */
    public final List<VideoListFragment> getVideoListFragments() {
        List<VideoListFragment> result = null;
        if (activity != null) {
            List<VideoListFragment> found = new ArrayList<>();
            List<Fragment> lists = activity.getSupportFragmentManager().getFragments();
            if (lists == null) {
                Logger2.logDebug("VideoSDKManager", "getVideoListFragment list is null");
            } else {
                Iterator<Fragment> iterator = lists.iterator();
                while (true) {
                    if (!iterator.hasNext())
                        break;

                    Fragment fragment = iterator.next();
                    if (fragment != null) {
                        if ((fragment instanceof VideoListFragment)) {
                            found.add((VideoListFragment) fragment);
                        } else {
                            VideoListFragment child = findChildVideoListFragment(fragment);
                            if (child != null) {
                                found.add(child);
                            }
                        }
                    }
                }
                result = found;
            }
        }

        return result;
    }

    /**
     * Unlike findVisibleChildVideoList, this ignores visibility and returns the first child list
     * found.
     */
    private static VideoListFragment findChildVideoListFragment(Fragment parent) {
        List<Fragment> list = parent.getChildFragmentManager().getFragments();

        if (list == null) {
            Logger2.logDebug("VideoSDKManager", "getChildVideoListFragment list is null");
            return null;
        }

        Iterator<Fragment> iterator = list.iterator();
        Fragment child;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            child = iterator.next();
        }
        while (child == null || !(child instanceof VideoListFragment));

        return (VideoListFragment) child;
    }

    public final void share(Context context, String scene, String subScene, OVideo video, String position,
            String platform) {
        // Both a callback and a video are required; otherwise nothing happens, not even the
        // offline toast.
        if (callback != null && video != null) {
            // Offline, the user gets a toast and nothing is shared, reported or logged.
            if (!NetworkUtils.isConnected(context)) {
                Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_LONG).show();
            } else {
                String url = video.getUrl();
                // A video without its own URL gets a share URL built from its id, title, publisher
                // name, view count text, thumbnail and the device language; title, name and
                // thumbnail are URL-encoded as UTF-8.
                if (url == null) {
                    try {
                        url = "http://share.example/share/video/" +
                                "?videoid=" + video.getVideoId() +
                                "&title=" + URLEncoder.encode(video.getTitle(), "UTF-8") +
                                "&name=" + URLEncoder.encode(video.getPublisher().getName(), "UTF-8") +
                                "&view=" + video.getClickCountText() +
                                "&imgsrc=" +
                                URLEncoder.encode(video.getThumbnail(), "UTF-8") +
                                "&lang=" +
                                Locale.getDefault().getLanguage();
                    } catch (UnsupportedEncodingException e) {
                        // Java always supports UTF-8, so this path does not occur in practice; if
                        // it did, url would stay null.
                        e.printStackTrace();
                    }
                }

                String channel;
                // Each platform value maps to a channel code for the click log: facebook gives 1,
                // googleplus 3, custom_dialog an empty code and any other value 5. Among these
                // branches only the facebook one calls the callback.
                if ("facebook".equals(platform)) {
                    callback.shareToFacebook(video.getTitle(), "", url, video.getThumbnail());
                    channel = "1";
                } else if ("googleplus".equals(platform)) {
                    video.getTitle();
                    video.getThumbnail();
                    channel = "3";
                } else if ("custom_dialog".equals(platform)) {
                    video.getTitle();
                    video.getThumbnail();
                    new t() {
                    };
                    channel = "";
                } else {
                    video.getTitle();
                    video.getThumbnail();
                    channel = "5";
                }

                // custom_dialog shares are neither reported nor logged.
                if (!"custom_dialog".equals(platform)) {
                    V3Reporter.reportVideoShare(scene, subScene, video, platform);
                    // The logged category is the first one, or "0" when the list is null or empty.
                    UserLog.onClick(false, "videogb_click_share", "catid", video.getCategories() != null && !video.getCategories().isEmpty() ? video.getCategories().get(0) : "0", "cmsid", video.getContentId(), "videoid", video.getVideoId(), "source", "0", "origin", "" + video.getOrigin(), "location", AppUtils.getLocation(scene, position), "channel", channel);
                }
            }
        }

    }

    /**
     * Clearing FLAG_FULLSCREEN on the host window brings the status bar back; nothing happens
     * before setupForUI.
     */
    public final void showStatusBar() {
        if (activity != null) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * onActivityStart calls this so that full-screen playback stays free of the status bar after
     * the activity returns.
     */
    public final void hideStatusBar() {
        if (activity != null) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public final VideoDetailController getVideoDetailController() {
        return detailController;
    }

    public final BottomBarController getBottomBarController() {
        return bottomBarController;
    }

    /**
     * Returns the visible list view's key, or an empty string when no visible list or no list view
     * exists.
     */
    public final String getStateChangeKey() {
        Fragment fragment = findCurrentFragment(true);
        if (fragment instanceof VideoListFragment) {
            VideoListView videoListView = ((VideoListFragment) fragment).getVideoListView();
            if (videoListView == null) {
                return "";
            }
            return videoListView.getStateChangeKey();
        }

        return "";
    }

    /**
     * The detail controller gets back first, then the history stack; false lets the host handle
     * back itself. Example: from top-level list A the user opens sub-screen B, so A is pushed;
     * back pops A, removes B, switches to A with the back animation and, A being top-level, clears
     * the history.
     */
    public final boolean handleBackPress() {
        if (sApplication == null) {
            return false;
        }
        if (getInstance().detailController != null && getInstance().detailController.onBackPressed(activity)) {
            return true;
        }
        Fragment fragment = FragmentStack.pollLast(fragmentHistory);
        if (fragment != null) {
            switchToFragment(fragment, true);
            return true;
        }
        return false;
    }

    public final void showGuessYouLike(GuessYouLikeFragmentType type) {
        if (callback != null) {
            callback.showFragment(type);
        }
    }

    public final void showFollowingList() {
        if (callback != null) {
            callback.showFollowingList();
        }
    }

    public final View getPlaceholderView(boolean show) {
        return callback == null ? null : null;
    }

    public final ViewGroup getContentView() {
        return contentView;
    }

    public final void setVideoItemType(VideoItemType type) {
        videoItemType = type;
    }

    public final VideoItemType getVideoItemType() {
        return videoItemType;
    }

    /**
     * Does nothing without a host or while it is finishing. The fragment is added only once, and
     * switchToFragment then runs even for a fragment that was already added.
     */
    public final void addFragment(Fragment fragment, String tag) {
        // Requires a live, non-finishing host whose fragment manager is not destroyed.
        if (activity != null && !activity.isFinishing() && !AppUtils.isFragmentManagerDestroyed(activity)) {
            FragmentTransaction transaction;
            // Membership is checked by instance, not by tag, so a new instance with an existing
            // tag is still added.
            if (!activity.getSupportFragmentManager().getFragments().contains(fragment)) {
                transaction = activity.getSupportFragmentManager().beginTransaction();
                // Sub-screens slide in from the right when added; top-level tags, including a null
                // tag, get no add animation.
                if (!isTopLevelTag(tag)) {
                    transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                transaction.add(contentLayoutId, fragment, tag);
                transaction.commitAllowingStateLoss();
            }
            // Runs even when the fragment was already added, so addFragment also serves to bring
            // an existing fragment back to the front.
            switchToFragment(fragment, false);
        }
    }

    /**
     * Does nothing for a null or already visible target, or when no fragment is visible. Leaving a
     * sub-screen by back or by jumping to a top-level screen removes it; top-level screens, and
     * any screen left forward for a sub-screen, are only hidden.
     */
    private void switchToFragment(Fragment target, boolean isBack) {
        VideoListFragment videoListFragment;
        if (target == null || target.isVisible()) {
            return;
        }

        Fragment fragment = findCurrentFragment(false);
        if (fragment == null) {
            return;
        }

        if (!(fragment instanceof VideoListFragment)) {
            videoListFragment = VideoSDKManager.findVisibleChildVideoList(fragment);
        } else {
            videoListFragment = (VideoListFragment) fragment;
        }

        // The visible list gets onBackPress unless it is the target itself.
        if (videoListFragment != null && videoListFragment != target) {
            videoListFragment.onBackPress();
        }

        if (activity == null) {
            return;
        }

        FragmentTransaction transactions = activity.getSupportFragmentManager().beginTransaction();
        // Forward moves to a top-level screen fade, back moves slide in from the left, and forward
        // moves to a sub-screen slide in from the right.
        if (VideoSDKManager.isTopLevelFragment(target) && !isBack) {
            transactions.setCustomAnimations(R.anim.os_fade_in, R.anim.os_fade_out);
        } else if (isBack) {
            transactions.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        } else {
            transactions.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        }

        transactions.hide(fragment);
        // True when moving forward to a sub-screen or when the screen being left is top-level;
        // then the current screen is kept hidden. Otherwise the else branch removes it.
        if (!isBack && !VideoSDKManager.isTopLevelFragment(target) || VideoSDKManager.isTopLevelFragment(fragment)) {
            Fragment followFragment;
            // Switching to GUESS_YOU_LIKE_MAIN drops any FOLLOW fragment and switching to FOLLOW
            // drops any GUESS_YOU_LIKE fragment; each is hidden first unless it is the current
            // screen, which was hidden above.
            if ("GUESS_YOU_LIKE_MAIN".equals(target.getTag())) {
                if (findFragmentByTag("FOLLOW") != null) {
                    followFragment = findFragmentByTag("FOLLOW");
                    if (followFragment != fragment) {
                        transactions.hide(followFragment);
                    }

                    transactions.remove(findFragmentByTag("FOLLOW"));
                    Logger2.logDebug("VideoSDKManager", "remove mFollowFragment");
                }
            } else if (("FOLLOW".equals(target.getTag())) && (findFragmentByTag("GUESS_YOU_LIKE") != null)) {
                followFragment = findFragmentByTag("GUESS_YOU_LIKE");
                if (followFragment != fragment) {
                    transactions.hide(followFragment);
                }

                transactions.remove(findFragmentByTag("GUESS_YOU_LIKE"));
                Logger2.logDebug("VideoSDKManager", "remove mGuessYouLikeFragment");
            }
        } else {
            transactions.remove(fragment);
            Logger2.logDebug("VideoSDKManager", "remove currentFragment:" + fragment);
        }

        // The list is told it was hidden while the transaction is built but before it is
        // committed.
        if (videoListFragment != null) {
            videoListFragment.onHideByActivity();
        }

        // History holds only sub-screens. Reaching a top-level screen clears it and expands the
        // tab bar.
        if (VideoSDKManager.isTopLevelFragment(target)) {
            // Reaching a top-level screen clears the whole history, so back from there falls
            // through to the host.
            this.fragmentHistory.fragments.clear();
            this.bottomBarController.animateExpanded(true, true);
        } else {
            if (!isBack) {
                // Only forward moves push the screen being left; back moves do not push, so each
                // pop shortens the history by one.
                FragmentStack.push(this.fragmentHistory, fragment);
            }

            // Sub-screens collapse the tab bar; top-level screens expand it.
            this.bottomBarController.animateExpanded(false, true);
        }

        // Transactions never enter the system back stack; fragmentHistory and handleBackPress take
        // its place.
        transactions.disallowAddToBackStack();
        transactions.show(target);
        transactions.commitAllowingStateLoss();
        // Runs the committed transaction now, or on the next post if the manager is already
        // executing.
        this.flushFragmentTransactions();
    }

    public final void flushFragmentTransactions() {
        boolean flag = false;
        // Executing pending transactions while the manager is already running them would fail, so defer.
        try {
            // Reads the support FragmentManager's private mExecutingActions field by reflection;
            // if the field is missing or unreadable the flag stays false and execution is
            // immediate.
            Field field = activity.getSupportFragmentManager().getClass().getDeclaredField("mExecutingActions");
            field.setAccessible(true);
            flag = ((Boolean) field.get(activity.getSupportFragmentManager())).booleanValue();
        } catch (Exception e) {
        }

        if (flag) {
            // The deferred task checks activity again when it finally runs.
            ThreadUtils.post(0, new Runnable() {
                @Override
                public final void run() {
                    if (activity != null) {
                        activity.getSupportFragmentManager().executePendingTransactions();
                    }
                }
            });
        } else if (activity != null) {
            this.activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Top-level tags are the fixed tab tags plus any tag containing NewsFragment; a null tag
     * counts as top-level.
     */
    private static boolean isTopLevelTag(String tag) {
        return tag == null || (tag.equals("VIDEO")) ||
                (tag.equals("FOLLOW")) || (tag.equals("DISCOVERY")) || (tag.equals("MEINFO")) ||
                (tag.equals("GUESS_YOU_LIKE_MAIN")) || (tag.contains("NewsFragment"));
    }

    public static boolean isTopLevelFragment(Fragment fragment) {
        // A null fragment is never top-level, unlike a fragment whose tag is null.
        return fragment == null ? false : VideoSDKManager.isTopLevelTag(fragment.getTag());
    }

    /**
     * Resumes the shared player and, in detail mode, the detail view; if playback is in
     * full-screen mode the status bar is hidden again.
     */
    public final void onActivityStart() {
        if (sApplication == null) {
            return;
        }

        OSPlayer.resume();
        if (detailController != null && detailController.isInDetailMode()) {
            detailController.getDetailView().onResume();
        }

        if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == VideoModeManager.panelMode.FULL_SCREEN) {
            hideStatusBar();
        }
    }

    public final void onActivityPause() {
        // Logs before the null check, so this line runs even when setup never happened.
        Log.d("VideoSDKManager",
                "onActivityPause sApp:" + sApplication + " this:" + this + " mEmptyLayoutId:" + emptyLayoutId +
                        " mErrorLayoutId:" + errorLayoutId + " mRetryButtonId\uff1a" + retryButtonId + " v3id:" +
                        SdkSettings.v3ProductId + " infcId:" + SdkSettings.productId);
        if (sApplication == null) {
            return;
        }

        // Pauses playback and, in detail mode, resets the detail view's comment panel.
        OSPlayer.pause();
        if (detailController != null && detailController.isInDetailMode()) {
            detailController.getDetailView().resetCommentPanel();
        }
    }

    public static void onActivityStop() {
        if (sApplication == null) {
            return;
        }
        Logger2.logDebug("VideoSDKManager", "onActivityStop");
    }

    public final void onActivityDestroy() {
        Log.d("VideoSDKManager", "onActivityDestroy sApp:" + sApplication + " this:" + this);
        if (sApplication == null) {
            return;
        }

        // Releases connectivity state, player, fonts, player manager and recycler builders, then
        // drops the singleton so a later getInstance starts empty and needs setupForUI again.
        ConnectivityMonitor.getInstance().reset();
        OSPlayer.release();
        FontUtils.release();
        PlayerManager.getInstance().clear();
        RecyclerBuilderHolder.reset();
        sInstance = null;
    }

    /**
     * Returns true whenever a controller exists, whether or not full screen was active.
     */
    public static boolean dismissDetail() {
        if (sApplication == null || getInstance().detailController == null) {
            return false;
        }

        getInstance().detailController.exitFullScreen();
        return true;
    }

    /**
     * INVISIBLE hides the current list, the detail view when in detail mode, and the tab
     * bar, and remembers them. VISIBLE restores them only if an INVISIBLE call came first.
     * Other values do nothing.
     */
    public final void setDetailVisibility(int visibility) {
        if (hiddenFragment != null && visibility == View.VISIBLE) {
            hiddenFragment.getView().setVisibility(visibility);
            if (detailWasShown) {
                setDetailViewVisibility(View.VISIBLE);
                detailWasShown = false;
            }
            hiddenFragment = null;
            bottomBarController.setContainerVisibility(View.VISIBLE);
            View contentView = this.contentView;
            Drawable drawable = this.previousBackground;
            // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.setBackground(drawable);
            } else {
                contentView.setBackgroundDrawable(drawable);
            }
        } else if (visibility == View.INVISIBLE) {
            // The fragment is recorded even when null; a later VISIBLE call then has nothing
            // pending and does nothing.
            Fragment fragment = this.findCurrentFragment(true);
            // The detail view is hidden only in detail mode, and detailWasShown tells the VISIBLE
            // branch to show it again.
            if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == VideoModeManager.panelMode.DETAIL) {
                this.setDetailViewVisibility(View.INVISIBLE);
                this.detailWasShown = true;
            }

            this.bottomBarController.setContainerVisibility(View.INVISIBLE);
            this.hiddenFragment = fragment;
            if (fragment != null && fragment.getView() != null) {
                fragment.getView().setVisibility(visibility);
            }

            this.previousBackground = this.contentView.getBackground();
            // The background is restored when VISIBLE is set.
            this.contentView.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * No-op when the controller has no detail view.
     */
    private void setDetailViewVisibility(int visibility) {
        VideoDetailView videoDetailView = this.detailController.getDetailView();
        if (videoDetailView != null) {
            videoDetailView.setVisibility(visibility);
        }
    }

    /**
     * Feed item layout choice for list rows; videoItemType starts as COMPACT until
     * setVideoItemType changes it.
     */
    public enum VideoItemType {
        STANDARD(R.layout.os_feed_item_standard),
        COMPACT(R.layout.os_feed_item_compact);

        int mLayoutResId;

        private VideoItemType(int layoutResId) {
            this.mLayoutResId = layoutResId;
        }

        public final int getLayoutResId() {
            return this.mLayoutResId;
        }
    }
}
