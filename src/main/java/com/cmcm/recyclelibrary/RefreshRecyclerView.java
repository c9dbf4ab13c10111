package com.cmcm.recyclelibrary;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.recyclelibrary.adapter.HeaderFooterAdapter;
import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.recyclelibrary.scroll.LoadMoreScrollListener;
import com.cmcm.recyclelibrary.scroll.LoadingFooterListener;
import com.cmcm.recyclelibrary.widget.RotateRefreshHeader;
import com.cmcm.videome.R;

/**
 * A RecyclerView with a pull-to-refresh header above it (modes TOP and BOTH) and the load-more
 * footer of its HeaderFooterAdapter (modes BOTTOM and BOTH). The pull comes from the list's nested
 * scroll that is left over at the top, after the parents (an AppBarLayout) took their share, and
 * moves the list down with the header. RecyclerBuilder.attachTo sets the adapter and listeners.
 */
public class RefreshRecyclerView extends FrameLayout implements NestedScrollingParent, NestedScrollingChild {
    private RecyclerView recyclerView;
    private RotateRefreshHeader refreshHeader;
    private HeaderFooterAdapter adapter;
    private LoadMoreScrollListener loadMoreScrollListener;
    private LoadingFooterListener refreshListener;
    private RecyclerMode mode = RecyclerMode.NONE;
    private OnActionListener loadMoreErrCallback;
    private OnHeaderPositionChangeListener headerPositionListener;
    /**
     * True from startRefresh until onLoadFinished or finishLoading ends it; pulls and a second
     * refresh are ignored meanwhile.
     */
    private boolean refreshing;
    private boolean noMoreData;
    /**
     * Current pull distance in pixels; both the list and the header are translated by it.
     */
    private int offset;
    private final NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);
    private final NestedScrollingChildHelper childHelper = new NestedScrollingChildHelper(this);
    /**
     * Reused for every scroll event instead of allocating new arrays.
     */
    private final int[] parentConsumed = new int[2];
    private final int[] parentOffset = new int[2];

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        // The list is added before the header, so the FrameLayout draws the header above it.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshHeader = new RotateRefreshHeader(context, RecyclerMode.TOP);
        // Hidden until setOffset gets a positive distance.
        refreshHeader.setVisibility(INVISIBLE);
        addView(refreshHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Enables this view's child side, so it can pass scrolls on to its own parents.
        setNestedScrollingEnabled(true);
    }

    /**
     * Called by RecyclerBuilder.attachTo.
     */
    public void attach(HeaderFooterAdapter adapter, RecyclerView.LayoutManager layoutManager,
                       LoadMoreScrollListener loadMoreScrollListener, LoadingFooterListener refreshListener,
                       RecyclerMode mode) {
        this.adapter = adapter;
        this.loadMoreScrollListener = loadMoreScrollListener;
        this.refreshListener = refreshListener;
        this.mode = mode;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(loadMoreScrollListener);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void setNestedScroll(boolean enabled) {
        // Toggles the inner list's nested scrolling, not this view's own child side.
        recyclerView.setNestedScrollingEnabled(enabled);
    }

    public void setMode(RecyclerMode mode) {
        this.mode = mode;
        if (loadMoreScrollListener != null) {
            // Load-more follows the mode through the listener; refresh reads this.mode in
            // canRefresh.
            loadMoreScrollListener.setMode(mode);
        }
    }

    public void setOnLoadMoreErrCallback(OnActionListener callback) {
        loadMoreErrCallback = callback;
    }

    /**
     * The listener gets the header's pull distance in pixels whenever it changes, 0 once closed.
     */
    public void setOnHeaderPositionChangeListener(OnHeaderPositionChangeListener listener) {
        headerPositionListener = listener;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    private boolean canRefresh() {
        // startRefresh calls refreshListener.reset, so refresh needs a listener as well as the
        // mode.
        return (mode == RecyclerMode.TOP || mode == RecyclerMode.BOTH) && refreshListener != null;
    }

    /**
     * Opens the header and refreshes, as a full pull does.
     */
    public void autoRefresh() {
        if (canRefresh() && !refreshing) {
            startRefresh();
        }
    }

    private void startRefresh() {
        refreshing = true;
        // A new refresh clears the end-of-data state and hides the footer.
        noMoreData = false;
        View footer = getFooter();
        if (footer != null) {
            footer.setVisibility(GONE);
        }
        // The full header height shows the whole header and pushes the list down by the same
        // amount.
        setOffset(refreshHeader.getHeight());
        refreshHeader.show();
        refreshListener.reset();
    }

    /**
     * Ends a refresh or a load-more. After a refresh the header shows the message (null: none) for
     * a second. After a load-more, a null message means the end of the data: the footer says so
     * and isNoMoreData holds until the next refresh or resetState. A message after a load-more
     * that added no rows is a failure: the footer shows it and the error callback runs.
     */
    public void onLoadFinished(String message) {
        if (refreshing) {
            refreshing = false;
            if (message == null) {
                closeHeader();
            } else {
                refreshHeader.showMessage(message);
                // After one second the header closes, unless a new refresh started in the meantime
                // and still needs it open.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!refreshing) {
                            closeHeader();
                        }
                    }
                }, 1000);
            }
            // A refresh leaves the load-more state untouched.
            return;
        }
        // With no load-more in progress there is nothing to end.
        if (loadMoreScrollListener == null || !loadMoreScrollListener.isLoading()) {
            return;
        }
        // True when the count changed during the load, e.g. 20 items before and 30 now.
        boolean added = adapter.getItemCount() != loadMoreScrollListener.getLastItemCount();
        loadMoreScrollListener.finishLoading();
        RotateRefreshHeader footer = getFooter();
        // A null message means the end of the data, whether or not rows were added.
        if (message == null) {
            noMoreData = true;
            if (footer != null) {
                footer.showMessage(getResources().getString(R.string.rrv_no_more));
            }
        } else if (!added) {
            if (footer != null) {
                footer.showMessage(message);
            }
            if (loadMoreErrCallback != null) {
                loadMoreErrCallback.onAction();
            }
        }
    }

    /**
     * Ends a refresh or a load-more without a message.
     */
    public void finishLoading() {
        if (refreshing) {
            refreshing = false;
            closeHeader();
        }
        // Runs even after ending a refresh, so both kinds of load end in one call.
        if (loadMoreScrollListener != null) {
            loadMoreScrollListener.finishLoading();
        }
    }

    /**
     * Back to the first state: no refresh, no load-more, more data to come.
     */
    public void resetState() {
        finishLoading();
        noMoreData = false;
        View footer = getFooter();
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }

    private RotateRefreshHeader getFooter() {
        // The footer is used only when the last footer is a RotateRefreshHeader; otherwise footer
        // updates are skipped.
        if (adapter != null && adapter.getFootersCount() > 0
                && adapter.getLastFooter() instanceof RotateRefreshHeader) {
            return (RotateRefreshHeader) adapter.getLastFooter();
        }
        return null;
    }

    private void closeHeader() {
        refreshHeader.hide();
        setOffset(0);
    }

    private void setOffset(int value) {
        offset = value;
        recyclerView.setTranslationY(value);
        // The header hangs just above the list: with a 120 px header and offset 60 it sits at -60,
        // half shown.
        refreshHeader.setTranslationY(value - refreshHeader.getHeight());
        refreshHeader.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        if (headerPositionListener != null) {
            headerPositionListener.onPositionChange(value);
        }
    }

    // Parent side: the list's nested scroll. Parents above get it first; what is left at the top
    // pulls the header, which closes again as the list scrolls back up.

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Accepts every vertical nested scroll from the list.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
        // Starts this view's own nested scroll, so the parents get their share before the header.
        startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // A finger moving up while the header is open closes the header first: offset 50 and dy 80
        // use 50 here and pass 30 on.
        if (dy > 0 && offset > 0 && !refreshing) {
            int used = Math.min(dy, offset);
            setOffset(offset - used);
            // The second argument is true once the pull reaches the full header height.
            refreshHeader.setPullOffset(offset, offset >= refreshHeader.getHeight());
            consumed[1] = used;
        }
        // Only what the header did not use goes to the parents, and what they use is added to the
        // header's share.
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, parentOffset);
        // Whatever is left after the parents took their share, adjusted by how far their scroll
        // shifted this view, is the pull.
        int dy = dyUnconsumed + parentOffset[1];
        // Pulls only when the finger moves down at the top of the list: dy -40 moves the header 20
        // px, and dy -1 moves it 0.
        if (dy < 0 && canRefresh() && !refreshing && !recyclerView.canScrollVertically(-1)) {
            // Half the finger's travel, so the header feels heavy.
            setOffset(offset - dy / 2);
            refreshHeader.setPullOffset(offset, offset >= refreshHeader.getHeight());
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        parentHelper.onStopNestedScroll(target);
        // On release, a pull of at least the header height refreshes; a shorter one springs back
        // to 0.
        if (offset > 0 && !refreshing) {
            if (canRefresh() && offset >= refreshHeader.getHeight()) {
                startRefresh();
            } else {
                closeHeader();
            }
        }
        // Ends the nested scroll begun in onNestedScrollAccepted.
        stopNestedScroll();
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Flings go straight to the parents; the header does not react to them.
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    // Child side: hands the scroll on to the parents.

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // The child side only hands calls to the helper.
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
