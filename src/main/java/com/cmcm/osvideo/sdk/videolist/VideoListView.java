/*
 * Shows a pull-to-refresh, load-more feed of videos, albums or hot publishers, chosen by the
 * scenario string, and keeps a floating small player aligned with the row that is playing.
 * setScenario must run first: it looks up child views and wires the adapter, layout manager,
 * footer and scroll listeners. Requests go through addRequest to VideoPreloader and come back
 * through the Callback methods into handleLoadResult or handleLoadError, which fill the adapter
 * and switch among list, loading, empty and error views. onAttach registers player, detail and
 * connectivity callbacks; reportVisibleItems reports watched items and unregisters them.
 */
package com.cmcm.osvideo.sdk.videolist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.constant.GuessYouLikeFragmentType;
import com.cmcm.osvideo.sdk.fragments.AlbumDetailListFragment;
import com.cmcm.osvideo.sdk.fragments.PublisherVideoFragment;
import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.fragments.WebViewFragment;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.loader.ORequest.RequestType;
import com.cmcm.osvideo.sdk.loader.AlbumRequest;
import com.cmcm.osvideo.sdk.loader.HotPublisherRequest;
import com.cmcm.osvideo.sdk.loader.RequestBuilder;
import com.cmcm.osvideo.sdk.loader.VideoListRequest;
import com.cmcm.osvideo.sdk.loader.VideoPreloader;
import com.cmcm.osvideo.sdk.loader.bean.OAlbum;
import com.cmcm.osvideo.sdk.loader.bean.OAlbumData;
import com.cmcm.osvideo.sdk.loader.bean.OHotPublisherData;
import com.cmcm.osvideo.sdk.loader.bean.OHotPublisherData.OHotPublisherInfo;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.loader.bean.OVideoData;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.core.VideoSession;
import com.cmcm.osvideo.sdk.player.entity.PlayerEntityData;
import com.cmcm.osvideo.sdk.player.manager.VideoModeManager;
import com.cmcm.osvideo.sdk.player.manager.VideoModeManager.panelMode;
import com.cmcm.osvideo.sdk.player.manager.VideoPanelCallback;
import com.cmcm.osvideo.sdk.player.utils.OSPlayFrom.OVideoPlayFrom;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.report.Reportable;
import com.cmcm.osvideo.sdk.report.V3Reporter;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.osvideo.sdk.utilities.ConnectivityListener;
import com.cmcm.osvideo.sdk.utilities.ConnectivityMonitor;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.utilities.DensityUtils;
import com.cmcm.osvideo.sdk.utilities.LauncherPrefs;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.NetworkUtils;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.osvideo.sdk.view.DetailPlayerCallback;
import com.cmcm.osvideo.sdk.view.TopFollowView;
import com.cmcm.osvideo.sdk.view.VideoDetailController;
import com.cmcm.osvideo.sdk.view.VideoDetailController.VideoDetailState;
import com.cmcm.osvideo.sdk.videolist.holder.FeedViewHolder;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.recyclelibrary.OnActionListener;
import com.cmcm.recyclelibrary.OnHeaderPositionChangeListener;
import com.cmcm.recyclelibrary.RefreshRecyclerView;
import com.cmcm.recyclelibrary.adapter.OnItemClickListener;
import com.cmcm.recyclelibrary.manager.RecyclerBuilderHolder;
import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.recyclelibrary.scroll.LoadingFooterListener;
import com.cmcm.recyclelibrary.widget.RotateRefreshHeader;
import com.cmcm.videome.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the Callback for plain video-list requests and as a ConnectivityListener; album and
 * hot-publisher responses come in through the separate albumCallback and publisherCallback fields
 * instead.
 */
public class VideoListView extends FrameLayout
        implements Callback<OVideoData>, ConnectivityListener {


    /**
     * Compared against the VideoListFragment.SCENARIO_* constants to pick request builders, empty
     * texts, play source and toolbar behavior. showVideoDetail and onPlayStarted call
     * scenario.equals directly, so it must be set before any play starts.
     */
    public String scenario;


    /**
     * These three are created in setScenario and stay null until it runs.
     */
    RefreshRecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    VideoListAdapter adapter;

    /**
     * The one stored scroll animation; animateScrollWithCallback cancels the previous one before
     * storing a new one, and cancelAnimation or cancelAnimator clear it.
     */
    private ValueAnimator animator;
    /**
     * Removed from handler 0 and nulled by cancelPendingRunnable, which onPause, onResume and
     * reportVisibleItems call.
     */
    Runnable pendingRunnable;

    /**
     * Requests whose listeners are still attached. addRequest adds without duplicates,
     * removeRequest drops one when its answer arrives, and cancelRequests detaches every listener
     * so late answers reach nothing.
     */
    private List<ORequest> pendingRequests = new ArrayList<>();

    /**
     * Taken from the latest response with a count above zero, then passed to the adapter, reports,
     * album fragments and player data.
     */
    String uPack = null;
    /**
     * Content id of the row the small player is tied to. While it is null, onScrolled and
     * globalLayoutListener do nothing and a tap on any video row opens the player.
     */
    String currentPlayId = null;
    /**
     * Set by the initial loads in refreshData and the publisher loads, cleared when their result
     * or error runs; onConnectivityChanged retries only while it is false.
     */
    public boolean requesting = false;
    /**
     * Makes onPause act once until onResume clears it.
     */
    private boolean paused = false;

    /**
     * Set by onAttach, cleared by onDetach and reportVisibleItems; showVideoDetail does nothing
     * while it is false.
     */
    boolean attached = false;
    /**
     * topOffset, itemHeight and itemImageHeight are measured from the playing row in onPlayStarted
     * and showVideoDetail, and feed isOutOfScreen, getDetailOffset and the centring scroll
     * targets.
     */
    int topOffset;
    int itemHeight;
    int itemImageHeight;
    int statusBarHeight;
    /**
     * Header position reported by OnHeaderPositionChangeListener; getDetailOffset adds it so the
     * small player follows a pulled header.
     */
    int scrollOffset = 0;
    /**
     * Last RecyclerView scroll state; onScrolled dismisses an off-screen small player only while
     * this is not idle.
     */
    int scrollState = 0;
    private PreProcessListener preProcessListener;

    /**
     * Required for SCENARIO_ALBUM_DETAIL: refreshData reads its content id and reportVisibleItems
     * reports dwell against it, so it must be set through setAlbum before a refresh.
     */
    private OAlbum album;
    /**
     * Guide tip added to the SDK content view by showGuideTip; null when no tip is shown, which
     * the delayed fade-out checks.
     */
    LinearLayout tipLayout;

    /**
     * When non-null, refreshData loads this publisher's first page ahead of any other scenario
     * branch, and publisher requests are tagged with it.
     */
    private String publisherId;

    private String discoveryCategory;

    /**
     * Either the built-in R.id.loading_view or a custom layout from the SDK; handleLoadResult and
     * handleLoadError hide it.
     */
    View loadingView;
    /**
     * True from a pull-to-refresh until its result or error runs; showVideoDetail refuses to open
     * the player meanwhile.
     */
    boolean refreshing;

    public VideoListView(Context context) {
        super(context);

    }

    public VideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run once after inflation, since it looks up R.id.os_appbar, R.id.recyclerView and
     * R.id.loading_view and calls into each, so a missing child throws here.
     */
    public void setScenario(String scenario) {
        this.scenario = scenario;

        appBarLayout = (AppBarLayout) this.findViewById(R.id.os_appbar);
        appBarLayout.addOnOffsetChangedListener(appBarOffsetListener);

        RotateRefreshHeader loadingFooter = new RotateRefreshHeader(getContext(), RecyclerMode.BOTTOM);
        recyclerView = (RefreshRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setNestedScroll(true);
        // A failed load-more goes to onLoadMoreError with the list adapter.
        recyclerView.setOnLoadMoreErrCallback(new OnActionListener() {
            @Override
            public void onAction() {
                onLoadMoreError(getContext(), adapter);
            }
        });

        // A value of -1 means no custom loading layout. Otherwise the built-in view is hidden and
        // the custom one is inflated without attaching, then added as a child, so exactly one
        // loading view is ever made visible.
        final int loadingResId = VideoSDKManager.getInstance().getLoadingLayoutId();
        if (loadingResId == -1) {
            loadingView = this.findViewById(R.id.loading_view);
            loadingView.setVisibility(INVISIBLE);
        } else {
            this.findViewById(R.id.loading_view).setVisibility(INVISIBLE);
            loadingView = LayoutInflater.from(getContext()).inflate(loadingResId, this, false);
            addView(loadingView);
            loadingView.setVisibility(View.INVISIBLE);
        }

        adapter = new VideoListAdapter(getContext(), this.scenario, this);

        layoutManager = new LinearLayoutManager(getContext());

        LoadingFooterListener footer = new LoadingFooterListener() {

            @Override
            public void reset() {
                // Pull-to-refresh: refreshing blocks showVideoDetail until the answer arrives, and
                // any open detail is closed through onBackPressed.
                refreshing = true;
                loadNew();

                getVideoDetailController().onBackPressed(getContext());

            }

            @Override
            public void startLoading() {
                loadMore();
            }

            @Override
            public boolean isLoading() {
                // Reporting loadingMore stops the footer from starting a second page while one is
                // in flight.
                return loadingMore;
            }
        };

        // BOTH mode enables pull from the top and loading from the bottom; the rotate header is
        // added as the bottom footer.
        RecyclerBuilderHolder.create(adapter, layoutManager)
                .setMode(RecyclerMode.BOTH)
                .addFooterView(loadingFooter)
                .setLoadingFooterListener(footer)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                        // Taps arriving too quickly after the previous one are dropped.
                        if (ClickThrottle.isRapidTap()) {
                            return;
                        }
                        // position indexes adapter.getItems() directly, so it must match the
                        // current item list.
                        Object tag = adapter.getItems().get(position);
                        if (tag instanceof OVideo) {
                            OVideo data = (OVideo) tag;
                            // A video whose action is "0x01" and that has an original URL opens in
                            // a WebViewFragment; any other video opens the small player, unless it
                            // is already the current one.
                            if ("0x01".equals(data.getAction())
                                    && data.getOriginalUrl() != null) {
                                openWebView(data);
                            } else if (currentPlayId == null
                                    || !currentPlayId.equals(data.getContentId())) {
                                showVideoDetail(data.getContentId());
                            }
                        } else if (tag instanceof OAlbum) {
                            // An album opens an AlbumDetailListFragment keyed by its content id,
                            // receiving uPack and the album itself as arguments, then the click is
                            // reported and logged.
                            removeTipView();
                            OAlbum data = (OAlbum) tag;
                            AlbumDetailListFragment fragment = new AlbumDetailListFragment();
                            Bundle args = new Bundle();
                            args.putString(AlbumDetailListFragment.KEY_UPACK, uPack);
                            args.putSerializable(AlbumDetailListFragment.KEY_ALBUM, data);
                            fragment.setArguments(args);
                            V3Reporter.reportContent(scenario, uPack, data);
                            VideoSDKManager.getInstance().addFragment(fragment, data.getContentId());
                            String location = AppUtils.getLocation(scenario, null);
                            UserLog.onClick(false, "videogb_click_subject",
                                    "contentid", data.getContentId(),
                                    "location", location);
                        } else if (tag instanceof OHotPublisherInfo) {
                            // A hot publisher opens its publisher page with the row's holder, so
                            // the avatar bitmap can be passed along.
                            OHotPublisherInfo data = (OHotPublisherInfo) tag;
                            openPublisherPage(getContext(), holder, data.publisher);
                            V3Reporter.reportContent(scenario, uPack, data);
                        }
                    }
                })
                .attachTo(recyclerView, getContext());

        recyclerView.setOnHeaderPositionChangeListener(new OnHeaderPositionChangeListener() {
            @Override
            public void onPositionChange(int scroll) {
                scrollOffset = scroll;
                // The small player moves with the header only when the playing row is still
                // attached.
                if (hasCurrentItem()) {
                    getVideoDetailController().setSmallPlayerTranslationY(getDetailOffset());
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stored so onScrolled can tell a drag or fling from a layout-driven scroll.
                scrollState = newState;
                // Settling changes nothing here, so a fling stays paused until it stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops: rows now on screen are flagged watched, the one-time
                    // guide tip may appear, and the paused state is lifted.
                    updateWatchedData(recyclerView);
                    if (shouldShowGuideTip()) {
                        showGuideTip(scenario);
                    }
                    onResume();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Drag start cancels the stored scroll animation and pending runnable through
                    // onPause.
                    onPause();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (currentPlayId == null) {
                    return;
                }
                if (hasCurrentItem()) {
                    // Only the small panel follows the list; other panel modes are left alone
                    // here.
                    if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == panelMode.SMALL_PANEL) {
                        int offset = getDetailOffset();
                        // Leaving the screen while scrolling closes the player; otherwise the new
                        // offset is applied.
                        if (scrollState != RecyclerView.SCROLL_STATE_IDLE && isOutOfScreen(offset)) {
                            getVideoDetailController().onBackPressed(getContext());
                        } else {
                            getVideoDetailController().setSmallPlayerTranslationY(offset);
                        }
                    }
                } else if (!isRelatedVideoShown()) {
                    // The playing row is no longer an attached child and no related-video view is
                    // open, so the detail is closed.
                    getVideoDetailController().onBackPressed(getContext());
                }
            }
        });

        // isOutOfScreen adds it to the screen height.
        statusBarHeight = CommonUtils.getStatusBarHeight(getContext());


    }

    public String getStateChangeKey() {
        // Album-detail lists append their hashCode so several of them each get their own
        // detail-callback key; other scenarios use the scenario string alone, e.g. a recommend
        // list keys as its scenario value.
        return scenario + (VideoListFragment.SCENARIO_ALBUM_DETAIL.equals(scenario) ? hashCode() : "");
    }

    /**
     * Opens the video's original URL in a WebViewFragment under the "WEBVIEW" tag and logs an H5
     * click with the content id and location.
     */
    public final void openWebView(OVideo data) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(WebViewFragment.KEY_URL, data.getOriginalUrl());
        fragment.setArguments(args);
        VideoSDKManager.getInstance().addFragment(fragment, "WEBVIEW");
        String location = AppUtils.getLocation(scenario, null);
        UserLog.onClick(false, "videogb_h5_click",
                "contentid", data.getContentId(),
                "location", location);
    }

    public final void removeTipView() {
        if (tipLayout != null) {
            tipLayout.clearAnimation();
            // The tip lives in the SDK content view, not in this view, so it is removed from
            // there.
            VideoSDKManager.getInstance().getContentView().removeView(tipLayout);
            // Nulling it makes the delayed fade-out in showGuideTip skip a tip already removed.
            tipLayout = null;
        }
    }

    /**
     * The R.id.tag_position tag on each attached child holds its adapter position as an Integer. The matching
     * Reportable is flagged watched, and reportVisibleItems later filters on that flag.
     */
    private void updateWatchedData(RecyclerView recyclerView) {
        Logger2.logDebug("VideoListView", "updateWatchedData");
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View v = recyclerView.getChildAt(i);
            Object tag = v.getTag(R.id.tag_position);
            if (tag instanceof Integer) {
                // The tag indexes adapter.getItems() directly, so rows must carry positions
                // matching the current item list.
                Object o = adapter.getItems().get((Integer) tag);
                if (o instanceof Reportable) {
                    ((Reportable) o).setWatched(true);
                }
            }
        }

    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setAlbum(OAlbum album) {
        this.album = album;
    }

    public void setDiscoveryCategory(String discoveryCategory) {
        this.discoveryCategory = discoveryCategory;
    }

    private void cancelPendingRunnable() {

        if (pendingRunnable != null) {
            // Handler 0 is the one ThreadUtils.post(0, ...) uses elsewhere here.
            ThreadUtils.getHandler(0).removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    final void cancelAnimation() {

        if (animator != null) {
            // Listeners are removed before cancel so that onAnimationEnd, which may open the next
            // video, does not fire for a cancelled scroll.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }


    /**
     * Pull-to-refresh page request. Unlike refreshData, it does not set requesting and does not
     * show the loading view.
     */
    protected final void loadNew() {
        Logger2.logDebug("VideoListView", "loadNew:" + scenario);


        String offset = null;

        // The offset comes from the first OVideo, OAlbum or OHotPublisherInfo from the top; items
        // of other types are skipped. With items [video offset "x1", video offset "x2"], loadNew
        // sends "x1".
        if (adapter.getItems() != null && !adapter.getItems().isEmpty()) {
            List<Serializable> result = adapter.getItems();
            if (result != null) {
                for (Serializable serializable : result) {
                    if (serializable instanceof OVideo) {
                        offset = ((OVideo) serializable).getOffset();
                        break;
                    } else if (serializable instanceof OAlbum) {
                        offset = ((OAlbum) serializable).getOffset();
                        break;
                    } else if (serializable instanceof OHotPublisherInfo) {
                        offset = ((OHotPublisherInfo) serializable).getOffset();
                        break;
                    }

                }
            }
        }

        // An empty list, or one with no item of those three types, sends an empty offset.
        if (offset == null) {
            offset = "";
        }

        if (VideoListFragment.SCENARIO_ALBUM.equals(scenario)) {
            // Album lists answer into albumCallback and hot-publisher lists into
            // publisherCallback; every other scenario answers into this class's onSuccess and
            // onError.
            AlbumRequest request = RequestBuilder.newAlbumListRequest(RequestType.TYPE_PULL_NEW, offset, scenario);
            request.setListener(albumCallback);
            addRequest(request);
        } else if (VideoListFragment.SCENARIO_GUESS_YOU_LIKE.equals(scenario)) {
            HotPublisherRequest request = RequestBuilder.newHotPublishersRequest(RequestType.TYPE_PULL_NEW, offset);
            request.setListener(publisherCallback);
            addRequest(request);
        } else {
            VideoListRequest request;
            if (VideoListFragment.SCENARIO_RECOMMEND.equals(scenario)) {
                // Among video lists, recommend uses the fresh recommend request and discovery
                // categories pass discoveryCategory.
                request = RequestBuilder.newRecommendFreshRequest(RequestType.TYPE_PULL_NEW, offset, scenario);
            } else if (VideoListFragment.SCENARIO_DISCOVERY_CATEGORY.equals(scenario)) {
                request = RequestBuilder.newFreshWithParam(RequestType.TYPE_PULL_NEW, offset, discoveryCategory, scenario);
            } else {
                // Any other scenario uses the plain video-list request with publisherId, which may
                // be null, and the key from getYoutubeApiKey.
                String apiKey = VideoSDKManager.getInstance().getYoutubeApiKey();
                request = RequestBuilder.newVideoListRequest(RequestType.TYPE_PULL_NEW, offset, publisherId, apiKey, scenario);
            }
            request.setListener(this);
            addRequest(request);
        }
    }

    /**
     * Guards loadMore against overlapping page requests. Set by loadMore and cleared by
     * handleLoadResult, handleLoadError or onLoadMoreError; after an empty page it stays true when
     * the recycler reports no more data, so no further page is asked for.
     */
    boolean loadingMore;

    /**
     * Next-page request; it returns at once while a page is already loading.
     */
    protected final void loadMore() {
        Logger2.logDebug("VideoListView", "loadMore:" + scenario);

        if (loadingMore) {
            return;
        }
        Logger2.logDebug("VideoListView", "loadMore:" + scenario + " ========== ");

        loadingMore = true;

        String offset = null;
        if (adapter.getItems() != null && !adapter.getItems().isEmpty()) {
            List<Serializable> result = adapter.getItems();
            if (result != null) {
                // Scans from the end, so the last OVideo, OAlbum or OHotPublisherInfo gives the
                // offset; with the items [video "x1", video "x2"], loadMore sends "x2".
                for (int i = result.size() - 1; i >= 0; --i) {
                    Serializable serializable = result.get(i);
                    if (serializable instanceof OVideo) {
                        offset = ((OVideo) serializable).getOffset();
                        break;
                    } else if (serializable instanceof OAlbum) {
                        offset = ((OAlbum) serializable).getOffset();
                        break;
                    } else if (serializable instanceof OHotPublisherInfo) {
                        offset = ((OHotPublisherInfo) serializable).getOffset();
                        break;
                    }
                }
            }
        }

        if (offset == null) {
            offset = "";
        }

        if (VideoListFragment.SCENARIO_ALBUM.equals(scenario)) {
            AlbumRequest request = RequestBuilder.newAlbumListRequest(RequestType.TYPE_PULL_MORE, offset, scenario);
            request.setListener(albumCallback);
            addRequest(request);
        } else if (VideoListFragment.SCENARIO_GUESS_YOU_LIKE.equals(scenario)) {
            HotPublisherRequest request = RequestBuilder.newHotPublishersRequest(RequestType.TYPE_PULL_MORE, offset);
            request.setListener(publisherCallback);
            addRequest(request);
        } else {
            VideoListRequest request;
            if (VideoListFragment.SCENARIO_RECOMMEND.equals(scenario)) {
                request = RequestBuilder.newRecommendFreshRequest(RequestType.TYPE_PULL_MORE, offset, scenario);
            } else if (VideoListFragment.SCENARIO_DISCOVERY_CATEGORY.equals(scenario)) {
                request = RequestBuilder.newFreshWithParam(RequestType.TYPE_PULL_MORE, offset, discoveryCategory, scenario);
            } else {
                String apiKey = VideoSDKManager.getInstance().getYoutubeApiKey();
                request = RequestBuilder.newVideoListRequest(RequestType.TYPE_PULL_MORE, offset, publisherId, apiKey, scenario);
            }
            request.setListener(this);
            addRequest(request);
        }
    }

    /**
     * Compared against "GUESS_YOU_LIKE_MAIN" and "GUESS_YOU_LIKE_TOP_PUBLISHER" to vary the header
     * container, toolbar flags and guide tip.
     */
    String fragmentTag;


    /**
     * True only while the playing row is among the recycler's attached children; always false when
     * currentPlayId is null.
     */
    public final boolean hasCurrentItem() {
        return getCurrentItemView() != null;
    }

    public View getCurrentItemView() {

        return this.findItemViewByTag(currentPlayId);
    }

    public String getCurrentPlayId() {

        return currentPlayId;
    }

    /**
     * Animates the row for videoId from its current top toward the vertical centre, (screen height
     * - itemHeight) / 2, starting after 300 ms; nothing happens unless that row is attached.
     */
    public final void smoothScrollToItem(String videoId, long duration) {
        final View v = findItemViewByTag(videoId);
        FeedViewHolder holder = null;
        if (v != null) {
            // The holder is cast to FeedViewHolder, so only feed rows can be scrolled this way.
            if (recyclerView.getRecyclerView().getChildViewHolder(v) != null) {
                holder = (FeedViewHolder) recyclerView.getRecyclerView()
                        .getChildViewHolder(v);
                if (holder == null) {
                    return;
                }
            }
        }
        if (holder != null) {
            View itemView = holder.itemView;

            // Example: a 1920 px screen and 600 px row give a target top of 660.
            int targetY = (ScreenUtils.getScreenHeight() - itemHeight) / 2;

            int top = itemView.getTop();
            Logger2.logDebug("VideoListView", "startSmoothScroll itemView top:" + top);

            // The position tag is what scrollToPositionWithOffset needs; a row without it is not
            // animated.
            final Object tag = v.getTag(R.id.tag_position);
            if (tag instanceof Integer) {
                animateScroll((Integer) tag, top, targetY, 300);
            }
        }
    }

    /**
     * Searches attached children only; the R.id.tag_content_id tag holds the content id. A null id, a missing
     * recycler or any exception during the walk gives null.
     */
    public final View findItemViewByTag(String videoId) {

        if (videoId == null || recyclerView == null) {
            return null;
        }
        try {
            for (int i = 0; i < recyclerView.getRecyclerView().getChildCount(); i++) {
                final Object tag = recyclerView.getRecyclerView().getChildAt(i).getTag(R.id.tag_content_id);
                if (tag instanceof String && videoId.equals(tag)) {
                    return recyclerView.getRecyclerView().getChildAt(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Matches the R.id.tag_position position tag. equals boxes index to an Integer, so only an Integer tag can
     * match.
     */
    private View findItemViewByPosition(int index) {
        try {
            for (int i = 0; i < recyclerView.getRecyclerView().getChildCount(); i++) {
                Object o = recyclerView.getRecyclerView().getChildAt(i)
                        .getTag(R.id.tag_position);
                if (o != null && o.equals(index)) {
                    return recyclerView.getRecyclerView().getChildAt(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Detaches the list from the player without touching the player itself.
     */
    public final void clearCurrentPlayId() {

        currentPlayId = null;
    }

    public final void onPause() {


        // Repeated pauses do nothing until onResume clears the flag.
        if (!paused) {
            paused = true;
            cancelPendingRunnable();
            cancelAnimation();
        }
    }

    /**
     * Set by refreshData; handleLoadResult and handleLoadError compare against it to keep the
     * loading view up for at least a second.
     */
    private long lastShowTime;

    public final void onResume() {
        // Resume always clears the paused flag; the runnable is replaced only while the playing
        // row is attached.
        paused = false;
        if (hasCurrentItem()) {
            cancelPendingRunnable();
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    pendingRunnable = null;
                }
            };
        }
    }

    /**
     * Both are created on first use by showErrorView and showEmptyView, so callers check them for
     * null.
     */
    View errorView;
    View emptyView;
    /**
     * Found in setScenario; its bottom edge enters every small-player offset and view-centring
     * calculation.
     */
    AppBarLayout appBarLayout;

    /**
     * Registered with the detail controller under getStateChangeKey in onAttach and removed in
     * reportVisibleItems.
     */
    private DetailPlayerCallback detailListener = new DetailPlayerCallback() {
        @Override
        public void onPlayStarted(String contentId) {
            final View v = findItemViewByTag(contentId);
            if (v != null) {
                itemHeight = v.getHeight();
                View coverView = v.findViewById(R.id.video_cover);
                itemImageHeight = coverView.getHeight();
                // Publisher pages offset by the feed divider height for the item style; other
                // lists by the player header height for standard items, or 0 for compact ones.
                if (scenario.equals(VideoListFragment.SCENARIO_PUBLISHER)) {
                    if (VideoSDKManager.getInstance().getVideoItemType() == VideoSDKManager.VideoItemType.STANDARD) {
                        topOffset = getContext().getResources().getDimensionPixelSize(R.dimen.feed_divider_height_standard);
                    } else {
                        topOffset = getContext().getResources().getDimensionPixelSize(R.dimen.feed_divider_height_compact);
                    }
                } else {
                    if (VideoSDKManager.getInstance().getVideoItemType() == VideoSDKManager.VideoItemType.STANDARD) {
                        topOffset = getContext().getResources().getDimensionPixelSize(R.dimen.player_header_height);
                    } else {
                        topOffset = 0;
                    }
                }
            }
            // Offline, the list drops its tie to the player; online it takes the new id, unless a
            // related-video view is open.
            if (!NetworkUtils.isConnected(getContext())) {
                currentPlayId = null;
            } else if (!isRelatedVideoShown()) {
                currentPlayId = contentId;
            }
        }

        @Override
        public void onDetailClosing() {
            notifyAdapterChanged();
        }

        @Override
        public void onDetailClosed() {
            // After the detail closes, the small player is dismissed too when its row is gone or
            // lies past the screen bounds.
            if (currentPlayId == null) {
                return;
            }
            if (hasCurrentItem()) {
                int offset = getDetailOffset();
                if (isOutOfScreen(offset)) {
                    getVideoDetailController().onBackPressed(getContext());
                }
            } else {
                getVideoDetailController().onBackPressed(getContext());
            }
        }
    };

    private Callback<OAlbumData> albumCallback = new Callback<OAlbumData>() {
        @Override
        public void onSuccess(ORequest<OAlbumData> request, OAlbumData result) {
            // Only a response with a count above zero updates uPack and sTime; an empty one keeps
            // the previous values.
            if (result.getCount() > 0) {
                uPack = result.getUPack();
                sTime = result.getSTime();
                result.getTtl();
            }

            // A null data list is routed to handleLoadError inside handleLoadResult.
            handleLoadResult(request, result.getData());


        }

        @Override
        public void onError(ORequest<OAlbumData> request, VolleyError error) {
            handleLoadError(request, error);
        }
    };

    private Callback<OHotPublisherData> publisherCallback = new Callback<OHotPublisherData>() {
        @Override
        public void onSuccess(ORequest<OHotPublisherData> request, OHotPublisherData result) {
            if (result.getCount() > 0) {
                uPack = result.getUPack();
                sTime = result.getSTime();
                result.getTtl();
            }

            handleLoadResult(request, result.getData());
        }

        @Override
        public void onError(ORequest<OHotPublisherData> request, VolleyError error) {
            handleLoadError(request, error);
        }
    };

    /**
     * Posted one second after a retry tap so the loading view shows before refreshData runs.
     */
    Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            refreshData();
        }
    };


    /**
     * Initial load: clears error and empty views, shows the loading view and sends the first-page
     * request for the scenario, all with an empty offset.
     */
    public final void refreshData() {

        lastShowTime = System.currentTimeMillis();

        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }

        // The like scenario loads nothing here and shows no spinner.
        if (VideoListFragment.SCENARIO_LIKE.equals(scenario)) {
            return;
        }

        // lastShowTime was set above, so the minimum-display delay counts from here.
        showLoadingView();
        if (VideoListFragment.SCENARIO_ALBUM.equals(scenario)) {
            requesting = true;
            AlbumRequest request = RequestBuilder.newAlbumListRequest(RequestType.TYPE_INIT, "", scenario);
            request.setListener(albumCallback);
            addRequest(request);
        } else if (VideoListFragment.SCENARIO_ALBUM_DETAIL.equals(scenario)) {
            // album must have been set through setAlbum; a null album throws at getContentId. This
            // request type always goes to the network.
            final OAlbum data = album;
            requesting = true;
            VideoListRequest request = RequestBuilder.newAlbumRequest(RequestType.TYPE_ALWAYS_REQUEST_NET_WORK, data.getContentId(), scenario);
            request.setListener(this);
            addRequest(request);
        } else if (VideoListFragment.SCENARIO_FOLLOW.equals(scenario)) {
            // Follow lists load with a null publisher id.
            loadPublisherInit(null);
        } else {
            // A set publisherId takes precedence over the discovery, guess-you-like and recommend
            // branches.
            if (publisherId != null) {
                loadPublisherInit(publisherId);
            } else if (VideoListFragment.SCENARIO_DISCOVERY_CATEGORY.equals(scenario)) {
                requesting = true;
                VideoListRequest request = RequestBuilder.newFreshWithParam(RequestType.TYPE_INIT, "", discoveryCategory, scenario);
                request.setListener(this);
                addRequest(request);
            } else if (VideoListFragment.SCENARIO_GUESS_YOU_LIKE.equals(scenario)) {
                requesting = true;
                HotPublisherRequest request = RequestBuilder.newHotPublishersRequest(RequestType.TYPE_INIT, "");
                request.setListener(publisherCallback);
                addRequest(request);
            } else {
                requesting = true;
                VideoListRequest request = RequestBuilder.newRecommendFreshRequest(RequestType.TYPE_INIT, "", scenario);
                request.setListener(this);
                addRequest(request);
            }
        }
    }

    final void showLoadingView() {
        final boolean offsetByAppBar;
        // Album detail hides the app bar and centres over the whole view; other lists centre in
        // the area below the app bar.
        if (VideoListFragment.SCENARIO_ALBUM_DETAIL.equals(scenario)) {
            offsetByAppBar = false;
            appBarLayout.setVisibility(INVISIBLE);
        } else {
            offsetByAppBar = true;
        }
        recyclerView.setVisibility(INVISIBLE);
        loadingView.setVisibility(VISIBLE);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout can run before either view is measured; the listener waits for both
                // widths to be non-zero.
                if (getWidth() == 0 || loadingView.getWidth() == 0) {
                    return;
                }
                // Removed before positioning so the spinner is placed once per showLoadingView
                // call.
                AppUtils.removeOnGlobalLayoutListener(VideoListView.this, this);
                loadingView.setTranslationX((getWidth() - loadingView.getWidth()) / 2);
                // Example: height 1600, app bar bottom 200 and spinner height 100 give a Y
                // translation of 850, centring it between 200 and 1600.
                loadingView.setTranslationY((getHeight()
                        + (offsetByAppBar ? appBarLayout.getBottom() : 0)
                        - loadingView.getHeight()) / 2);
            }
        });
    }


    /**
     * First page for a publisher, or for the follow scenario with a null id. The request tag
     * comes from the publisherId field.
     */
    private void loadPublisherInit(String id) {
        requesting = true;
        String apiKey = VideoSDKManager.getInstance().getYoutubeApiKey();
        VideoListRequest request = RequestBuilder.newVideoListRequest(RequestType.TYPE_INIT, "", id, apiKey, scenario);
        request.setTag(publisherId);
        request.setListener(this);
        addRequest(request);
    }

    public final void loadPublisherFeed(String id) {
        requesting = true;
        String apiKey = VideoSDKManager.getInstance().getYoutubeApiKey();
        // Pull-new request for the video list with no publisher id and an empty offset, tagged
        // with the publisherId field and answered by this class's callbacks.
        VideoListRequest request = RequestBuilder.newVideoListRequest(RequestType.TYPE_PULL_NEW, "", null, apiKey, scenario);
        request.setTag(publisherId);
        request.setListener(this);
        addRequest(request);
    }



    /**
     * Shared from VideoSDKManager; reportVisibleItems, onInterceptTouchEvent and
     * globalLayoutListener check it for null, other callers use it directly.
     */
    public VideoDetailController getVideoDetailController() {
        return VideoSDKManager.getInstance().getVideoDetailController();
    }

    private void openPublisherPage(Context context, RecyclerView.ViewHolder holder, Publisher data) {
        removeTipView();
        clearCurrentPlayId();
        PublisherVideoFragment fragment = new PublisherVideoFragment();
        Bundle args = new Bundle();
        args.putString(PublisherVideoFragment.KEY_PUBLISHER_ID, data.getId());
        args.putString(PublisherVideoFragment.KEY_PUBLISHER_NAME, data.getName());

        // The avatar is cast to AsyncImageView and its drawable to BitmapDrawable, so the bitmap
        // is passed only when one has loaded; the icon URL is passed in every case.
        View avatar = holder.itemView.findViewById(R.id.avatar);
        if (((AsyncImageView) avatar).getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) ((AsyncImageView) avatar).getDrawable()).getBitmap();
            args.putParcelable(PublisherVideoFragment.KEY_PUBLISHER_AVATAR, bitmap);
        }
        args.putString(PublisherVideoFragment.KEY_PUBLISHER_AVATAR_URL, data.getIcon());
        fragment.setArguments(args);
        VideoSDKManager.getInstance().addFragment(fragment, data.getId());
        if (VideoListFragment.SCENARIO_GUESS_YOU_LIKE.equals(scenario)) {
            // The avatar's R.id.tag_position tag is the 0-based adapter position. Reporting adds 1, so the
            // first row reports "1".
            VideoStatsReporter.reportRecommendClick(String.valueOf((((Integer) avatar.getTag(R.id.tag_position)) + 1)), data.getId());
        }
    }

    public final void scrollToTop() {
        if (getAdapter() == null || getAdapter().getItemCount() == 0) {
            return;
        }

        // The first-auto-refresh flag is cleared here, which also stops shouldShowGuideTip from
        // showing the tip later.
        if (LauncherPrefs.getInstance().isFirstAutoRefresh()) {
            LauncherPrefs.getInstance().markFirstAutoRefreshDone();
        }
        // Expanding the app bar and jumping to position 0 before autoRefresh shows the refresh
        // header at the top of the list.
        appBarLayout.setExpanded(true, true);
        recyclerView.getRecyclerView().scrollToPosition(0);
        recyclerView.autoRefresh();
    }

    final void animateScroll(final int index, int startY, int endY, long delay) {
        animateScrollWithCallback(index, startY, endY, delay, null);
    }

    final void animateScrollWithCallback(final int index, int startY, int endY, long delay, final String nextPlayId) {

        // Each frame calls scrollToPositionWithOffset, so the row at index is placed at the
        // animated Y rather than the list being scrolled by a delta.
        ValueAnimator animator = ValueAnimator.ofFloat(startY, endY);
        // The duration in milliseconds equals the distance in pixels: from 1500 to 660 it runs 840
        // ms.
        animator.setDuration(Math.abs(endY - startY) * 1000 / 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                layoutManager.scrollToPositionWithOffset(index, value.intValue());

            }
        });
        animator.setStartDelay(delay);
        // Cancelling first strips the old animator's listeners, so only the newest scroll runs and
        // an older end callback cannot open a video.
        cancelAnimation();
        this.animator = animator;
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The scroll is dropped when the detail controller is no longer in the
                // small-player state by the time the delay ends; cancelAnimation also removes this
                // listener.
                if (getVideoDetailController().getState() != VideoDetailState.SMALL_PLAYER) {
                    cancelAnimation();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The next video opens only if, after the scroll, no row matches currentPlayId.
                if (nextPlayId != null && !hasCurrentItem()) {
                    showVideoDetail(nextPlayId);
                }
            }
        });
        this.animator.start();

    }


    /**
     * Retries the initial load after a connectivity change when nothing is loading, the list is
     * empty and NetworkUtils.isConnected(context) holds.
     */
    @Override
    public final void onConnectivityChanged(Context context) {
        if (!requesting
                && (adapter.getItems() == null || adapter.getItems().size() == 0)
                && NetworkUtils.isConnected(context)) {
            refreshData();
        }
    }

    public final void onAttach() {
        // Removing before adding keeps repeated onAttach calls from stacking duplicate layout
        // listeners.
        AppUtils.removeOnGlobalLayoutListener(this, globalLayoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        attached = true;
        PlayerManager.getInstance().getController().setCallback(playerCallback);
        notifyAdapterChanged();
        // The detail callback is registered only when a controller exists; reportVisibleItems
        // removes it by the same key.
        if (VideoSDKManager.getInstance().getVideoDetailController() != null) {
            VideoSDKManager.getInstance().getVideoDetailController().addCallback(getStateChangeKey(), detailListener);
        }
        ConnectivityMonitor.getInstance().addListener(ConnectivityManager.CONNECTIVITY_ACTION, this);
    }


    public final void onDetach() {
        // Only the layout listener and flag are cleared; player, detail and connectivity callbacks
        // stay registered until reportVisibleItems.
        AppUtils.removeOnGlobalLayoutListener(this, globalLayoutListener);
        attached = false;
    }

    /**
     * On leaving the list, visible rows are marked watched and every watched Reportable except
     * report type "0x40" is reported. For album detail with dwellSeconds > 0, completeness is
     * watched items * 100 / item count with integer division: 3 of 12 gives 25. Exceptions in
     * reporting are swallowed so the teardown below still runs.
     */
    public final void reportVisibleItems(int dwellSeconds) {
        attached = false;
        if (recyclerView != null) {
            updateWatchedData(recyclerView.getRecyclerView());

            if (recyclerView.getRecyclerView() != null) {
                Logger2.logDebug("VideoListView", "reportVisibleItem");
                try {
                    List<Reportable> reportables = new ArrayList<>();
                    for (Serializable serializable : adapter.getItems()) {
                        if (serializable instanceof Reportable
                                && !"0x40".equals(((Reportable) serializable).getReportCType())
                                && ((Reportable) serializable).watched()) {
                            reportables.add((Reportable) serializable);
                        }
                    }

                    if (VideoListFragment.SCENARIO_ALBUM_DETAIL.equals(scenario) && dwellSeconds > 0) {

                        // An empty adapter makes this divide by zero; the catch below absorbs it
                        // and reportList is then skipped.
                        V3Reporter.reportDwellAndCompleteness(uPack, album, dwellSeconds, reportables.size() * 100 / adapter.getItemCount(), scenario);
                    }

                    V3Reporter.reportList(scenario, uPack, reportables, sTime, null, true);
                } catch (Exception e) {

                }
            }
        }
        // Unless the player is moving into the detail page or a detail is open, the player is hidden
        // and the current id dropped.
        if (!OSPlayer.isPlayerMoving()) {
            // With a detail open the method returns here, so the animation, pending runnable,
            // detail callback and connectivity listener below all stay in place.
            if (getVideoDetailController() != null && getVideoDetailController().isInDetailMode()) {
                return;
            }
            AppUtils.removeOnGlobalLayoutListener(this, globalLayoutListener);
            if (getVideoDetailController() != null) {
                getVideoDetailController().hidePlayer(getContext());
            }
            currentPlayId = null;
        }
        // This teardown runs both when the player is moving and after the hide above.
        cancelAnimation();
        cancelPendingRunnable();
        if (getVideoDetailController() != null) {
            getVideoDetailController().removeCallback(getStateChangeKey());
        }
        ConnectivityMonitor.getInstance().removeListener(ConnectivityManager.CONNECTIVITY_ACTION, this);
    }

    public final void setData(ArrayList<Serializable> list, String uPack, boolean refreshCache) {

        // Adds the list with a null request and the given refresh flag, then rebinds everything.
        adapter.addItems(list, uPack, refreshCache, null);

        notifyAdapterChanged();


    }

    public void setRecyclerMode(RecyclerMode mode) {
        recyclerView.setMode(mode);
    }

    /**
     * Rebinds every row, then after 200 ms marks the rows on screen as watched, once layout has
     * given them their new position tags.
     */
    public final void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ThreadUtils.post(0, new Runnable() {
            @Override
            public void run() {
                updateWatchedData(recyclerView.getRecyclerView());
            }
        }, 200);
    }

    /**
     * Same effect as cancelAnimation, for callers outside the package.
     */
    public final void cancelAnimator() {

        if (animator != null) {

            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a detail is open every touch is taken here, so the list cannot scroll or take taps
        // beneath it.
        if (getVideoDetailController() != null && getVideoDetailController().isInDetailMode()) {
            Logger2.logDebug("VideoListView", "onInterceptTouchEvent disable video list view");
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    private void handleLoadResult(ORequest request, List<Serializable> result) {
        // Removing first detaches the request's listener, so no second answer for it is handled.
        removeRequest(request);
        // A null list is handled as a failed load, with a null error.
        if (result == null) {
            handleLoadError(request, null);
            return;
        }
        final List<Serializable> list = result;

        final ORequest req = request;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                requesting = false;

                loadingView.setVisibility(INVISIBLE);

                Logger2.logDebug("VideoListView", "videos.size = " + list.size());
                switch (req.getRequestType()) {
                    // TYPE_INIT has no break and falls through into the network-request case.
                    case TYPE_INIT: {
                    }

                    case TYPE_ALWAYS_REQUEST_NET_WORK: {
                        // The list is replaced only when the page is non-empty for album, album
                        // detail, guess-you-like or publisher lists, or has at least 10 items; a
                        // recommend first page of 6 items is added without clearing.
                        if ((list.size() > 0 && (VideoListFragment.SCENARIO_ALBUM.equals(scenario) || VideoListFragment.SCENARIO_ALBUM_DETAIL.equals(scenario) || VideoListFragment.SCENARIO_GUESS_YOU_LIKE.equals(scenario) || VideoListFragment.SCENARIO_PUBLISHER.equals(scenario)))
                                || list.size() >= 10) {
                            adapter.clearItems();
                            notifyPreProcess(list);
                        }
                        adapter.addItems((ArrayList<Serializable>) list, uPack, true, req);
                        break;
                    }
                    case TYPE_PULL_NEW: {
                        // Pull-new adds with the refresh flag set, pull-more without it.
                        adapter.addItems((ArrayList<Serializable>) list, uPack, true, req);
                        break;
                    }
                    case TYPE_PULL_MORE: {
                        adapter.addItems((ArrayList<Serializable>) list, uPack, false, req);
                        break;
                    }
                    default:
                        break;
                }

                int newItemCount = list.size();
                // null for an empty page; otherwise R.string.refresh_new_count formatted with the count.
                String refreshString = newItemCount == 0 ? null : getResources().getString(R.string.refresh_new_count, newItemCount);

                // A null message is passed for an empty page.
                recyclerView.onLoadFinished(refreshString);

                // A non-empty page re-enables load-more; an empty page does so only while the
                // recycler still expects more data.
                if (req.getRequestType() == RequestType.TYPE_PULL_MORE) {
                    if (list.isEmpty()) {
                        if (!recyclerView.isNoMoreData()) {
                            loadingMore = false;
                        }
                    } else {
                        loadingMore = false;
                    }
                }

                notifyAdapterChanged();
                // Initial loads decide between the list and the empty view from the adapter's
                // count after the update.
                if (req.getRequestType() == RequestType.TYPE_INIT || req.getRequestType() == RequestType.TYPE_ALWAYS_REQUEST_NET_WORK) {
                    if (adapter.getItemCount() > 0) {
                        if (emptyView != null) {
                            emptyView.setVisibility(GONE);
                        }
                        if (errorView != null) {
                            errorView.setVisibility(GONE);
                        }
                        recyclerView.setVisibility(VISIBLE);
                        adjustToolbar();
                        // Follow lists refresh the top follow strip; guess-you-like shows its
                        // header container except in the top-publisher fragment.
                        if (VideoListFragment.SCENARIO_FOLLOW.equals(scenario)) {
                            TopFollowView topFollowView = (TopFollowView) VideoListView.this.findViewById(R.id.top_follow_view);
                            if (topFollowView != null) {
                                topFollowView.updateVisibility();
                            }
                        } else if (VideoListFragment.SCENARIO_GUESS_YOU_LIKE.equals(scenario)) {
                            if (!"GUESS_YOU_LIKE_TOP_PUBLISHER".equals(fragmentTag)) {
                                if (VideoListView.this.findViewById(R.id.list_header_container) != null) {
                                    VideoListView.this.findViewById(R.id.list_header_container).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        showEmptyView();
                        // Follow and guess-you-like show the empty_follow text, album lists
                        // no_album, and all other lists no_video.
                        if (!VideoListFragment.SCENARIO_FOLLOW.equals(scenario) && !VideoListFragment.SCENARIO_GUESS_YOU_LIKE.equals(scenario)) {
                            if (VideoListFragment.SCENARIO_ALBUM.equals(scenario)) {
                                TextView empty = (TextView) VideoListView.this.findViewById(R.id.empty_view);
                                empty.setText(R.string.no_album);
                            } else {
                                TextView empty = (TextView) VideoListView.this.findViewById(R.id.empty_view);
                                empty.setText(R.string.no_video);
                            }
                        } else {
                            TextView empty = (TextView) VideoListView.this.findViewById(R.id.empty_view);
                            empty.setText(R.string.empty_follow);
                        }
                        recyclerView.setVisibility(INVISIBLE);
                        if (errorView != null) {
                            errorView.setVisibility(GONE);
                        }
                    }
                } else {
                    // An empty pull-new or pull-more page leaves the list as it is and shows a
                    // short toast instead.
                    if (list.size() == 0) {
                        if (VideoListFragment.SCENARIO_ALBUM.equals(scenario)) {
                            Toast.makeText(getContext(), R.string.no_album, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), R.string.no_video, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                refreshing = false;
            }
        };
        // Keeps the loading view on screen for at least one second.
        if (loadingView.getVisibility() == VISIBLE
                && System.currentTimeMillis() - lastShowTime < 1000) {
            // Example: shown 300 ms ago, the update is posted to handler 0 with a 700 ms delay.
            ThreadUtils.post(0, r, Math.max(0, 1000 - (System.currentTimeMillis() - lastShowTime)));
        } else {
            r.run();
        }
    }

    /**
     * Failure path, also reached from handleLoadResult with a null list and a null error; it uses
     * the same request removal and one-second display rule.
     */
    final void handleLoadError(ORequest request, VolleyError error) {

        // Detaching the listener first means a late second answer for this request is never
        // handled.
        removeRequest(request);

        final ORequest req = request;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                requesting = false;

                loadingView.setVisibility(INVISIBLE);

                Logger2.logDebug("VideoListView", "onError volleyError = " + error);
                if (req.getRequestType() == RequestType.TYPE_PULL_MORE) {
                    if (!recyclerView.isNoMoreData()) {
                        loadingMore = false;
                    }
                }
                // Only an initial load into an empty adapter switches to the error view. Otherwise
                // the recycler shows the R.string.load_failed_retry message and keeps its items.
                if (getAdapter() == null || getAdapter().getItemCount() == 0) {
                    if (req.getRequestType() == RequestType.TYPE_INIT || req.getRequestType() == RequestType.TYPE_ALWAYS_REQUEST_NET_WORK) {
                        // Passing null tells the pre-process listener no data arrived.
                        notifyPreProcess(null);
                        showErrorView();
                        View headerContainer = findViewById(R.id.list_header_container);
                        if (headerContainer != null) {
                            headerContainer.setVisibility(GONE);
                        }
                        recyclerView.setVisibility(GONE);
                        if (emptyView != null) {
                            emptyView.setVisibility(GONE);
                        }
                        // The recycler's refresh and loading state is reset along with the switch
                        // to the error view.
                        recyclerView.resetState();
                    } else {
                        recyclerView.onLoadFinished(getResources().getString(R.string.load_failed_retry));
                    }
                } else {
                    recyclerView.onLoadFinished(getResources().getString(R.string.load_failed_retry));
                }
                refreshing = false;
            }
        };
        // Keeps the loading view on screen for at least one second.
        if (loadingView.getVisibility() == VISIBLE
                && System.currentTimeMillis() - lastShowTime < 1000) {
            // Example: shown 950 ms ago, it runs after 50 ms; Math.max keeps the delay from going
            // negative.
            ThreadUtils.post(0, r, Math.max(0, 1000 - (System.currentTimeMillis() - lastShowTime)));
        } else {
            r.run();
        }
    }

    @Override
    public final void onSuccess(ORequest<OVideoData> request, OVideoData result) {
        // Plain video-list responses follow the same rule as the album and publisher callbacks:
        // only a non-empty count updates uPack and sTime.
        if (result.getCount() > 0) {
            uPack = result.getUPack();
            sTime = result.getSTime();
            result.getTtl();
        }

        handleLoadResult(request, result.getData());
    }

    @Override
    public final void onError(ORequest<OVideoData> request, VolleyError error) {
        handleLoadError(request, error);
    }

    public String getUPack() {
        return uPack;
    }


    public VideoListAdapter getAdapter() {
        return adapter;
    }

    public final void onLoadMoreError(Context context, RecyclerView.Adapter adapter) {
        Logger2.logDebug("VideoListView", "onLoadMoreErr");
        // Only with an Activity context does it scroll the last row into place; loadingMore is
        // cleared in every case.
        if (context instanceof Activity) {

            // The last adapter position is looked up among attached rows; when it is not attached,
            // no scroll happens.
            final int newPosition = adapter.getItemCount() - 1;
            View view = VideoListView.this.findItemViewByPosition(newPosition);
            if (view != null) {

                int top = view.getTop();

                // The last row's bottom is brought to this view's bottom less the app bar; bottom
                // 1800, row height 300 and app bar bottom 200 give a top of 1300.
                int targetY = getBottom() - view.getHeight() - appBarLayout.getBottom();
                ValueAnimator animator = ValueAnimator.ofFloat(top, targetY);
                // One millisecond per pixel, as in animateScrollWithCallback; this animator is
                // local, so cancelAnimation cannot stop it.
                animator.setDuration(Math.abs(targetY - top) * 1000 / 1000);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        Float value = (Float) valueAnimator.getAnimatedValue();
                        layoutManager.scrollToPositionWithOffset(newPosition, value.intValue());
                    }
                });

                animator.start();
            }
        }
        // Clearing the flag lets the footer try loading the next page again.
        loadingMore = false;
    }

    /**
     * The small player counts as off screen when offset passes either bound. Below: screen 1920,
     * statusBarHeight 72, topOffset 0 and app bar 200 give 1792. Above:
     * itemImageHeight 600 gives -400.
     */
    private boolean isOutOfScreen(int offset) {
        return offset >= ScreenUtils.getScreenHeight() + statusBarHeight - (topOffset + appBarLayout.getBottom())
                || offset <= -(itemImageHeight + topOffset - appBarLayout.getBottom());
    }



    /**
     * Runs on every layout and on app-bar offset changes. With a playing row attached: in the
     * small panel it realigns the player; in detail mode, current or previous, it refreshes the
     * detail view once per new play id.
     */
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private String lastPlayId = null;

        @Override
        public void onGlobalLayout() {
            // No play id, no attached row or no controller means nothing to align.
            if (currentPlayId == null
                    || !hasCurrentItem()
                    || getVideoDetailController() == null) {
                return;
            }
            VideoModeManager videoModeManager = PlayerManager.getInstance().getVideoModeManager();
            if (videoModeManager.currentPanelMode == panelMode.SMALL_PANEL) {
                getVideoDetailController().setSmallPlayerTranslationY(getDetailOffset());
            } else {
                if ((videoModeManager.currentPanelMode == panelMode.DETAIL
                        || videoModeManager.previousPanelMode == panelMode.DETAIL)
                        && !isSameString(lastPlayId, currentPlayId)) {
                    // lastPlayId makes the detail view refresh once per play id instead of on
                    // every layout pass.
                    lastPlayId = currentPlayId;
                    View itemView = findItemViewByTag(currentPlayId);
                    View videoView = itemView.findViewById(R.id.video_cover);
                    getVideoDetailController().updateDetailView(scenario, uPack,
                            videoView == null ? null : (OVideo) videoView.getTag(R.id.video_cover));
                }

            }
        }
    };

    private static boolean isSameString(String a, String b) {
        // Two nulls count as different, so a null lastPlayId never matches and the first play
        // always updates the detail view.
        if (a == null || b == null) {
            return false;
        }
        if (a == b) {
            return true;
        }
        // Length is compared before equals as a shortcut; the result matches equals for two
        // non-null strings.
        if (a.length() != b.length()) {
            return false;
        }
        if (!a.equals(b)) {
            return false;
        }
        return true;
    }

    /**
     * Skipped for the discovery category, and for guess-you-like outside GUESS_YOU_LIKE_MAIN. Publisher pages set
     * params on the R.id.collapsing_toolbar view. Album detail leaves the toolbar alone, and a toolbar with a
     * navigation icon keeps its params. requestLayout makes the new params take effect.
     */
    public final void adjustToolbar() {
        if (VideoListFragment.SCENARIO_DISCOVERY_CATEGORY.equals(scenario) || (VideoListFragment.SCENARIO_GUESS_YOU_LIKE.equals(scenario)&&!"GUESS_YOU_LIKE_MAIN".equals(fragmentTag))) {
            return;
        }
        View view;
        if (VideoListFragment.SCENARIO_PUBLISHER.equals(scenario)
                ) {

            view = appBarLayout.findViewById(R.id.collapsing_toolbar);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) view.getLayoutParams();
            // Publisher headers scroll away until collapsed and snap to fully shown or fully
            // collapsed.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        } else {
            if (VideoListFragment.SCENARIO_ALBUM_DETAIL.equals(scenario)) {
                return;
            }
            view = appBarLayout.findViewById(R.id.toolbar);
            if (((Toolbar) view).getNavigationIcon() == null) {
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) view.getLayoutParams();
                // The plain toolbar scrolls away, comes back on any downward scroll and snaps.
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            }
        }
        view.requestLayout();
    }


    /**
     * The view becomes the first child of the R.id.list_header_container layout; without layout params it keeps its own.
     */
    public final void addHeaderView(View view, LinearLayout.LayoutParams lp) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.list_header_container);

        if (lp == null) {
            linearLayout.addView(view, 0);
        } else {
            linearLayout.addView(view, 0, lp);
        }
    }

    /**
     * Called with each initial page before it replaces the items, or with null when an initial
     * load fails into an empty list.
     */
    public void setOnPreProcessListener(PreProcessListener listener) {
        preProcessListener = listener;
    }

    protected final void notifyPreProcess(List<Serializable> list) {
        if (preProcessListener != null) {
            preProcessListener.onPreProcessData(list);
        }
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    /**
     * Server time from the latest non-empty response; reportVisibleItems passes it to reportList.
     */
    long sTime = 0L;

    /**
     * Listeners are detached and the list emptied, so answers to requests already sent are
     * ignored.
     */
    public final void cancelRequests() {
        for (ORequest request : pendingRequests) {
            request.setListener((Callback) null);
        }
        pendingRequests.clear();
    }

    private void addRequest(ORequest request) {
        // The request is recorded before submission so removeRequest can find it when the answer
        // comes back.
        if (!pendingRequests.contains(request)) {
            pendingRequests.add(request);
        }
        VideoPreloader.submit(request);
    }

    private void removeRequest(ORequest request) {
        // Detaching the listener makes sure the request's callback cannot fire again.
        request.setListener((Callback) null);
        pendingRequests.remove(request);
    }

    private int getDetailOffset() {

        // With no attached playing row the offset is 0.
        if (!hasCurrentItem()) {
            return 0;
        }
        // Top of the row in the list, plus header pull, app bar bottom and this view's screen Y,
        // less the status bar: top 400, scroll 0, app bar 200, screen Y 72 and status bar 72 give
        // 600.
        int offset = getCurrentItemView().getTop() + scrollOffset + appBarLayout.getBottom() + CommonUtils.getViewScreenY(this) - CommonUtils.getStatusBarHeight(getContext());
        // Publisher pages add topOffset, the divider height for the item style.
        if (isSameString(scenario, VideoListFragment.SCENARIO_PUBLISHER)) {
            offset += topOffset;
        }
        return offset;
    }

    public final void syncPlayerPosition() {

        if (currentPlayId == null || !hasCurrentItem()) {
            return;
        }
        // Only the small panel follows the view's horizontal position.
        if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == panelMode.SMALL_PANEL) {
            int xPosition = CommonUtils.getViewScreenX(this);
            getVideoDetailController().setSmallPlayerTranslationX(xPosition);
            // Within one pixel of fully off either side the player is closed; a 1080 px view
            // closes at x of 1079 or more, or -1079 or less.
            if (xPosition >= this.getWidth() - 1 || xPosition <= -this.getWidth() + 1) {
                VideoDetailController controller = getVideoDetailController();
                controller.handleBack(getContext(), true);
            }
        }
    }


    /**
     * Set on the player controller in onAttach; it supplies neighbouring videos and moves the list
     * when the player switches videos.
     */
    private VideoPanelCallback playerCallback = new VideoPanelCallback() {
        @Override
        public OVideo getNextVideo(VideoSession entity) {
            // Neighbours are found in the adapter by the current video's content id; other session
            // types get none.
            return entity instanceof PlayerEntityData ? adapter.findNextVideo(entity.video.getContentId()) : null;
        }

        @Override
        public OVideo getPreviousVideo(VideoSession entity) {
            return entity instanceof PlayerEntityData ? adapter.findPreviousVideo(entity.video.getContentId()) : null;
        }

        @Override
        public void onVideoStart(VideoSession entity) {
            String playId = entity instanceof PlayerEntityData ? entity.video.getContentId() : null;


            // Publisher, album-detail and follow lists collapse the app bar, animated only when
            // the small panel is showing.
            boolean smallPanel = PlayerManager.getInstance().getVideoModeManager().currentPanelMode == panelMode.SMALL_PANEL;
            if (isSameString(scenario, VideoListFragment.SCENARIO_PUBLISHER)
                    || isSameString(scenario, VideoListFragment.SCENARIO_ALBUM_DETAIL)
                    || isSameString(scenario, VideoListFragment.SCENARIO_FOLLOW)) {
                appBarLayout.setExpanded(false, smallPanel);
            }
            // Outside the small panel, unless a related-video view is open, the list jumps so the
            // new video's row sits at (screen height - itemHeight) / 2.
            if (!smallPanel) {
                if (!isRelatedVideoShown()) {

                    currentPlayId = playId;
                    int index = adapter.indexOfVideo(playId);
                    int endY = (ScreenUtils.getScreenHeight() - itemHeight) / 2;
                    layoutManager.scrollToPositionWithOffset(index, endY);
                }
            } else {
                // In the small panel with the new row not attached, the old row's position anchors
                // the scroll; findVideoIndex returning -1 falls back to the position after the old
                // row.
                View view = findItemViewByTag(playId);
                if (view == null) {
                    View currentItemView = findItemViewByTag(currentPlayId);
                    currentPlayId = playId;
                    if (currentItemView != null) {
                        Object tag = currentItemView.getTag(R.id.tag_position);
                        if (tag instanceof Integer) {
                            int index = adapter.findVideoIndex((Integer) tag, playId);

                            int endY = (ScreenUtils.getScreenHeight() - itemHeight) / 2;
                            // Only in the small-player state does the scroll end by opening the
                            // player on the new row.
                            if (getVideoDetailController().getState() == VideoDetailState.SMALL_PLAYER) {
                                animateScrollWithCallback(index == -1 ? (Integer) tag + 1 : index, currentItemView.getBottom(), endY, 0, playId);

                            } else {
                                animateScroll(index == -1 ? (Integer) tag + 1 : index, currentItemView.getBottom(), endY, 0);
                            }
                            // The small player is moved to the screen height, below the screen,
                            // while the list scrolls.
                            getVideoDetailController().setSmallPlayerTranslationY(ScreenUtils.getScreenHeight());
                        }
                    }
                } else {
                    // The new row is already attached, so it is just scrolled toward the centre.
                    currentPlayId = playId;
                    smoothScrollToItem(playId, 300);
                }
            }
        }

        @Override
        public void onVideoChange(VideoSession entity) {
            getVideoDetailController().playInSmallPlayer(entity);
        }

        @Override
        public void onVideoEnd(VideoSession entity) {
            // The ended video's player reopens only while the list is still tied to a current row.
            if (currentPlayId != null) {
                showVideoDetail(entity.video.getContentId());
            }
        }

        @Override
        public boolean isPlayerMoving() {

            // The player counts as moving while the detail controller is entering the detail
            // player.
            return getVideoDetailController().getState() == VideoDetailState.DETAIL_PLAYER_ENTER;
        }

        @Override
        public void onVideoPause(VideoSession entity) {
            getVideoDetailController().playInSmallPlayer((PlayerEntityData) entity);
        }

        @Override
        public void onPanelOpen() {
            // Opening the panel fetches the next page so more videos are ready.
            loadMore();
        }

        @Override
        public void onPanelHide() {
            // hasMore is turned off for 300 ms, then turned back on.
            getAdapter().setHasMore(false);
            ThreadUtils.post(0, new Runnable() {
                @Override
                public void run() {
                    getAdapter().setHasMore(true);
                }
            }, 300);
        }

        @Override
        public void onPanelClose() {

            // Closing the panel from detail mode with a detail view present goes back through the
            // controller; otherwise the list is just rebound.
            if (PlayerManager.getInstance().getVideoModeManager().currentPanelMode == panelMode.DETAIL
                    && getVideoDetailController().getDetailView() != null) {
                getVideoDetailController().onBackPressed(getContext());
            } else {
                notifyAdapterChanged();
            }
        }


    };

    private boolean isRelatedVideoShown() {
        // Reads the controller from VideoSDKManager directly, with no null check.
        return VideoSDKManager.getInstance().getVideoDetailController().getState() == VideoDetailState.DETAIL_RELATED_VIDEO;
    }

    private boolean shouldShowGuideTip() {
        // All four must hold: the host package matches the literal, both first-time flags are
        // still set, and the user has scrolled so that position 10 or later is visible.
        return "com.cmcm.videome".equals(getContext().getPackageName())
                && LauncherPrefs.getInstance().isFirstAutoRefresh()
                && LauncherPrefs.getInstance().isFirstTapToRefresh()
                && layoutManager.findLastVisibleItemPosition() >= 10;
    }

    private void showVideoDetail(String playId) {
        // Nothing opens while detached or during a pull-to-refresh.
        if (!attached || refreshing) {
            return;
        }

        // The row must be attached; if it is not, the detail is closed instead.
        View itemView = findItemViewByTag(playId);
        if (itemView == null) {
            getVideoDetailController().onBackPressed(getContext());
            return;
        }
        itemHeight = itemView.getHeight();
        View coverView = itemView.findViewById(R.id.video_cover);
        itemImageHeight = coverView.getHeight();
        // Same topOffset rule as onPlayStarted.
        if (scenario.equals(VideoListFragment.SCENARIO_PUBLISHER)) {
            if (VideoSDKManager.getInstance().getVideoItemType() == VideoSDKManager.VideoItemType.STANDARD) {
                topOffset = getContext().getResources().getDimensionPixelSize(R.dimen.feed_divider_height_standard);
            } else {
                topOffset = getContext().getResources().getDimensionPixelSize(R.dimen.feed_divider_height_compact);
            }
        } else {
            if (VideoSDKManager.getInstance().getVideoItemType() == VideoSDKManager.VideoItemType.STANDARD) {
                topOffset = getContext().getResources().getDimensionPixelSize(R.dimen.player_header_height);
            } else {
                topOffset = 0;
            }
        }
        // The player is placed at the cover's screen Y less topOffset: a cover at 700 with
        // topOffset 100 opens at 600.
        int offset = CommonUtils.getViewScreenY(coverView);
        View videoView = itemView.findViewById(R.id.video_cover);
        PlayerEntityData data;
        if (videoView == null) {
            data = null;
        } else {
            // Scenarios without a branch below, such as discovery and guess-you-like, play with
            // UNKNOW.
            OVideoPlayFrom from = OVideoPlayFrom.UNKNOW;
            if (VideoListFragment.SCENARIO_RECOMMEND.equals(scenario)) {
                from = OVideoPlayFrom.RECOMMEND;
            } else if (VideoListFragment.SCENARIO_FOLLOW.equals(scenario)) {
                from = OVideoPlayFrom.FOLLOW;
            } else if (VideoListFragment.SCENARIO_PUBLISHER.equals(scenario)) {
                from = OVideoPlayFrom.PUBLISHER;
            } else if (VideoListFragment.SCENARIO_LIKE.equals(scenario)) {
                from = OVideoPlayFrom.LIKE;
            } else if (VideoListFragment.SCENARIO_ALBUM.equals(scenario)) {
                from = OVideoPlayFrom.ALBUM;
            } else if (VideoListFragment.SCENARIO_ALBUM_DETAIL.equals(scenario)) {
                from = OVideoPlayFrom.ALBUM_DETAIL;
            }
            data = new PlayerEntityData();
            data.playFrom = from;
            data.setUPack(uPack);
            data.setScenario(scenario);
            // The video object is read from the cover view's R.id.video_cover tag.
            data.setVideo((OVideo) videoView.getTag(R.id.video_cover));
        }
        if (getVideoDetailController() != null) {
            // The small player is shown only when a detail controller exists.
            getVideoDetailController().showSmallPlayer(offset - topOffset, data);
        }
        // currentPlayId is set only when NetworkUtils.isConnected(getContext()) holds.
        if (NetworkUtils.isConnected(getContext())) {
            currentPlayId = playId;
        }
    }

    /**
     * Places a one-time tip above a bottom tab, fades it in over 500 ms and fades it out after 3
     * s; removeTipView takes it off the content view.
     */
    private void showGuideTip(String scenario) {

        int animationDuration = 500;
        int index = 0;
        if (VideoListFragment.SCENARIO_RECOMMEND.equals(scenario)) {
            // Recommend points at tab 1, album at tab 2, follow and main guess-you-like at tab 3;
            // any other list shows no tip.
            index = 1;
        } else if (VideoListFragment.SCENARIO_FOLLOW.equals(scenario)) {
            index = 3;
        } else if (VideoListFragment.SCENARIO_GUESS_YOU_LIKE.equals(scenario)&&"GUESS_YOU_LIKE_MAIN".equals(fragmentTag)) {
            index = 3;
        } else if (VideoListFragment.SCENARIO_ALBUM.equals(scenario)) {
            index = 2;
        } else {
            return;
        }
        // Clearing the tap-to-refresh flag makes shouldShowGuideTip false from now on, so the tip
        // appears once.
        LauncherPrefs.getInstance().markFirstTapToRefreshDone();

        ViewGroup view = VideoSDKManager.getInstance().getContentView();
        tipLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.os_guide_tip, null, false);
        ImageView arrow = (ImageView) tipLayout.findViewById(R.id.guide_tip_arrow);
        TextView text = (TextView) tipLayout.findViewById(R.id.guide_tip_text);

        // The tip sits 2 dp lower than the tab bar's top, overlapping it slightly.
        int bottom = (int) getResources().getDimension(R.dimen.bottom_tab_height) - DensityUtils.dpToPx(2.0F);
        int textWidth = text.getPaddingLeft() + text.getPaddingRight() + (int) text.getPaint().measureText(text.getText().toString());
        int screenWidth = ScreenUtils.getScreenWidth();

        // Tab centres are at screenWidth * (2 * index - 1) / 8, four equal tabs; width 1080 and
        // index 3 give 675, and a 300 px text yields left 525.
        int padding = DensityUtils.dpToPx(16.0F);
        int left = padding;
        // Centre the tip over its tab when it fits, otherwise pin it to a screen edge.
        if (textWidth / 2 < Math.min(screenWidth * (2 * index - 1) / 8, screenWidth - screenWidth * (2 * index - 1) / 8)) {
            left = screenWidth * (2 * index - 1) / 8 - textWidth / 2;
        } else if (index > 2) {
            // Too wide for tab 3 it is pinned 16 dp from the right edge; tabs 1 and 2 keep left at
            // 16 dp.
            left = screenWidth - padding - textWidth;
        }
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl.setMargins(left, 0, 0, bottom);
        fl.gravity = Gravity.BOTTOM;
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) arrow.getLayoutParams();

        // The arrow's left margin is the tab centre minus left minus half the R.dimen.guide_tip_arrow_width dimension, so
        // the arrow lines up with the tab centre.
        ll.setMargins(screenWidth * (2 * index - 1) / 8 - left - (int) getResources().getDimension(R.dimen.guide_tip_arrow_width) / 2, 0, 0, 0);
        arrow.setLayoutParams(ll);
        view.addView(tipLayout, fl);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tipLayout, "alpha", 0.0f, 1.0f);
        objectAnimator.setDuration(animationDuration);
        objectAnimator.start();
        // The fade-out runs only while tipLayout is still set, so a tip removed early is skipped.
        ThreadUtils.post(0, new Runnable() {
            @Override
            public void run() {
                if (tipLayout != null) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tipLayout, "alpha", 1.0f, 0.0f);
                    objectAnimator.setDuration(500);
                    objectAnimator.start();
                }
            }
        }, 3000);
    }

    /**
     * App bar movement shifts rows on screen without a layout pass, so the player alignment is
     * rerun by hand.
     */
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            globalLayoutListener.onGlobalLayout();
        }
    };

    /**
     * Shows the empty view, creating it on first call; later calls reuse it and only make it
     * visible.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            final int emptyResId = VideoSDKManager.getInstance().getEmptyLayoutId();
            final int retryBtnResId = VideoSDKManager.getInstance().getRetryButtonId();

            // A value of -1 means the built-in R.id.empty_view, centred below the app bar once
            // measured; a custom layout is inflated, added as a child and shifted down by the app
            // bar bottom.
            if (emptyResId == -1) {
                emptyView = this.findViewById(R.id.empty_view);
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getWidth() == 0 || emptyView.getWidth() == 0) {
                            return;
                        }
                        AppUtils.removeOnGlobalLayoutListener(VideoListView.this, this);
                        if (VideoSDKManager.getInstance().getEmptyLayoutId() == -1) {
                            emptyView.setTranslationX((getWidth() - emptyView.getWidth()) / 2);
                            emptyView.setTranslationY((getHeight()
                                    + appBarLayout.getBottom()
                                    - emptyView.getHeight()) / 2);
                        }
                    }
                });
            } else {
                emptyView = LayoutInflater.from(getContext()).inflate(emptyResId, this, false);
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getWidth() == 0 || emptyView.getWidth() == 0) {
                            return;
                        }
                        AppUtils.removeOnGlobalLayoutListener(VideoListView.this, this);
                        emptyView.setTranslationY(appBarLayout.getBottom());
                    }
                });
                this.addView(emptyView);
            }
            // With a retry button id of -1 the empty view gets no retry listener; otherwise retry
            // hides it, shows the loading view and reloads after one second.
            if (retryBtnResId != -1) {
                emptyView.findViewById(retryBtnResId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (emptyView != null) {
                            emptyView.setVisibility(GONE);
                        }
                        showLoadingView();
                        ThreadUtils.post(0, reloadRunnable, 1000);
                    }
                });
            }
        }
        emptyView.setVisibility(VISIBLE);
        // The follow scenario also opens the guess-you-like page.
        if (VideoListFragment.SCENARIO_FOLLOW.equals(scenario)) {
            VideoSDKManager.getInstance().showGuessYouLike(GuessYouLikeFragmentType.MAIN);
        }
    }

    /**
     * Cached like showEmptyView. Without a custom retry button id, the built-in R.id.retry_button button gets
     * the retry listener.
     */
    private void showErrorView() {
        if (errorView == null) {
            final int erroResId = VideoSDKManager.getInstance().getErrorLayoutId();
            final int retryBtnResId = VideoSDKManager.getInstance().getRetryButtonId();

            // A value of -1 means the built-in R.id.error_view, centred below the app bar like the
            // loading view; a custom layout is inflated, added and shifted down by the app bar
            // bottom.
            if (erroResId == -1) {
                errorView = this.findViewById(R.id.error_view);
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getWidth() == 0 || errorView.getWidth() == 0) {
                            return;
                        }
                        AppUtils.removeOnGlobalLayoutListener(VideoListView.this, this);
                        errorView.setTranslationX((getWidth() - errorView.getWidth()) / 2);
                        errorView.setTranslationY((getHeight()
                                + appBarLayout.getBottom()
                                - errorView.getHeight()) / 2);
                    }
                });
            } else {
                errorView = LayoutInflater.from(getContext()).inflate(erroResId, this, false);
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getWidth() == 0 || errorView.getWidth() == 0) {
                            return;
                        }
                        AppUtils.removeOnGlobalLayoutListener(VideoListView.this, this);
                        errorView.setTranslationY(appBarLayout.getBottom());
                    }
                });
                this.addView(errorView);
            }
            View.OnClickListener retryListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (errorView != null) {
                        errorView.setVisibility(GONE);
                    }
                    showLoadingView();
                    ThreadUtils.post(0, reloadRunnable, 1000);
                }
            };
            // The built-in retry button is looked up on this whole view, so it is found only if
            // the layout contains it.
            if (retryBtnResId == -1)
                findViewById(R.id.retry_button).setOnClickListener(retryListener);
            else {
                errorView.findViewById(retryBtnResId).setOnClickListener(retryListener);
            }
        }
        errorView.setVisibility(VISIBLE);
    }
}
