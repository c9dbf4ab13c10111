/*
 * Watches RecyclerView scrolling and asks for more data when the list comes to rest with its last
 * row visible. onScrolled records the scroll direction and the last visible position for each
 * supported layout manager. onScrollStateChanged reads those values on the idle state and, in BOTH
 * or BOTTOM mode, shows the adapter's last footer and calls the matching listener. The loading
 * flag blocks further triggers until finishLoading clears it. finishLoading also sets a skip flag
 * that swallows the next idle event unless a scroll happens first.
 */
package com.cmcm.recyclelibrary.scroll;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.cmcm.recyclelibrary.adapter.HeaderFooterAdapter;
import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.recyclelibrary.widget.RefreshHeader;

public final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerMode mode;
    private OnLoadMoreListener loadMoreListener;
    private LoadingFooterListener footerListener;
    /**
     * Written by onScrolled and read by onScrollStateChanged, so it reflects the most recent
     * scroll.
     */
    private int lastVisiblePosition;
    //for StaggeredGridLayoutManager
    private int[] lastPositions;
    private int scrollState;
    /**
     * The RefreshHeader footer shown while loading. It is kept from the trigger so finishLoading
     * can hide it.
     */
    private RefreshHeader footerView;
    private int lastItemCount;
    /**
     * Captured on each qualifying state change. Until then, finishLoading does nothing.
     */
    private HeaderFooterAdapter wrappedAdapter;
    private boolean loading = false;
    public boolean scrollingDown = true;
    /**
     * Set by finishLoading and cleared by any scroll, so an idle event right after loading
     * finishes does not start another load.
     */
    private boolean skipNextLoad = false;

    /**
     * Starts in the given mode. Listeners are attached later through the setters.
     */
    public LoadMoreScrollListener(Context context, RecyclerMode mode) {
        this.mode = mode;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Any real scroll ends the skip that finishLoading started.
        skipNextLoad = false;
        // A zero dy counts as downward.
        scrollingDown = dy >= 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            if (layoutManager instanceof LinearLayoutManager) {
                int firstVisible = ((LinearLayoutManager) layoutManager)
                        .findFirstVisibleItemPosition();
                lastVisiblePosition = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                int firstVisible = ((GridLayoutManager) layoutManager).
                        findFirstVisibleItemPosition();
                lastVisiblePosition = ((GridLayoutManager) layoutManager).
                        findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager
                        = (StaggeredGridLayoutManager) layoutManager;
                // The array is sized once to the span count and reused on later scrolls.
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions);
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                // Takes the furthest last-visible position across spans. For example, [7, 9, 8]
                // gives 9.
                int max = lastPositions[0];
                for (int value : lastPositions) {
                    if (value > max) {
                        max = value;
                    }
                }
                lastVisiblePosition = max;
            } else {
                throw new IllegalArgumentException("The layoutManager must " +
                        "be one of LinearLayoutManager, GridLayoutManager " +
                        "or StaggeredGridLayoutManager");
            }
        }
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (RecyclerMode.BOTH == mode || RecyclerMode.BOTTOM == mode) {
            if (recyclerView.getAdapter() != null && recyclerView
                    .getAdapter() instanceof HeaderFooterAdapter) {
                wrappedAdapter = ((HeaderFooterAdapter) recyclerView.getAdapter());
                scrollState = newState;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int childCount = layoutManager.getChildCount();
                // This is the index of the last row. With 12 rows, a trigger needs position 11,
                // usually the footer, to be visible.
                int totalItemCount = layoutManager.getItemCount() - 1;
                if (childCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition >= totalItemCount
                        && scrollingDown && !loading) {
                    if (!skipNextLoad) {
                        // In BOTH mode the footer listener gates and starts the load. In BOTTOM
                        // mode the load-more listener does.
                        if (RecyclerMode.BOTH == mode) {
                            if (footerListener != null && !footerListener.isLoading()) {
                                triggerLoadMore(recyclerView);
                                footerListener.startLoading();
                            }
                        } else if (RecyclerMode.BOTTOM == mode) {
                            if (loadMoreListener != null && !loadMoreListener.isLoading()) {
                                triggerLoadMore(recyclerView);
                                loadMoreListener.loadMore();
                            }
                        }
                    } else {
                        // skipNextLoad is true here, so this clears it. Exactly one idle event is
                        // swallowed.
                        skipNextLoad = !skipNextLoad;
                    }
                }
            }
        }
    }

    private void triggerLoadMore(RecyclerView recyclerView) {
        loading = true;
        // Needs at least one footer. footerView is used unchecked, so the last footer must be a
        // RefreshHeader now or have been one on an earlier call.
        View footer = wrappedAdapter.getLastFooter();
        if (footer instanceof RefreshHeader) {
            footerView = ((RefreshHeader) footer);
        }
        // The count before new data arrives is recorded for getLastItemCount, and the list scrolls
        // so the footer comes fully into view.
        lastItemCount = wrappedAdapter.getItemCount();
        recyclerView.smoothScrollToPosition(lastItemCount - 1);
        footerView.show();
        footerView.setVisibility(View.VISIBLE);
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setFooterListener(LoadingFooterListener listener) {
        this.footerListener = listener;
    }

    public void setMode(RecyclerMode mode) {
        this.mode = mode;
    }

    /**
     * True from a triggered load until finishLoading.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * The adapter's item count when the last load was triggered.
     */
    public int getLastItemCount() {
        return lastItemCount;
    }

    /**
     * Acts only while the last footer is a RefreshHeader. Otherwise loading stays true and blocks
     * further loads.
     */
    public void finishLoading() {
        if (wrappedAdapter != null && wrappedAdapter.getFootersCount() > 0
                && wrappedAdapter.getLastFooter() instanceof RefreshHeader) {
            loading = false;
            skipNextLoad = true;
            if (footerView != null) {
                footerView.hide();
            }
        }
    }

}
