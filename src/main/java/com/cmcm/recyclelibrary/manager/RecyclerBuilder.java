package com.cmcm.recyclelibrary.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.cmcm.recyclelibrary.RefreshRecyclerView;
import com.cmcm.recyclelibrary.adapter.HeaderFooterAdapter;
import com.cmcm.recyclelibrary.adapter.OnItemClickListener;
import com.cmcm.recyclelibrary.scroll.LoadMoreScrollListener;
import com.cmcm.recyclelibrary.scroll.LoadingFooterListener;
import com.cmcm.recyclelibrary.scroll.OnLoadMoreListener;
import com.cmcm.recyclelibrary.widget.RotateRefreshHeader;

/**
 * Sets up a RefreshRecyclerView: the adapter goes inside a HeaderFooterAdapter, whose last footer
 * is the loading view, and a LoadMoreScrollListener in the given mode calls the listeners at the
 * end of the list. Each setter returns the builder; attachTo ends the chain.
 */
public final class RecyclerBuilder {
    private HeaderFooterAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerMode mode = RecyclerMode.NONE;
    private LoadingFooterListener loadingFooterListener;
    private OnLoadMoreListener loadMoreListener;

    /**
     * Package-private: builders are made through RecyclerBuilderHolder.create.
     */
    RecyclerBuilder(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        this.adapter = new HeaderFooterAdapter(adapter);
        this.adapter.setLayoutManager(layoutManager);
        this.layoutManager = layoutManager;
    }

    public RecyclerBuilder setMode(RecyclerMode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Adds the loading view as the last footer; adding it again moves it back to the end.
     */
    public RecyclerBuilder addFooterView(RotateRefreshHeader view) {
        adapter.addFooter(view);
        return this;
    }

    /**
     * BOTH mode: startLoading at the end of the list, reset on a pull-to-refresh.
     */
    public RecyclerBuilder setLoadingFooterListener(LoadingFooterListener listener) {
        loadingFooterListener = listener;
        return this;
    }

    /**
     * BOTTOM mode: loadMore at the end of the list.
     */
    public RecyclerBuilder setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RecyclerBuilder setOnItemClickListener(OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
        return this;
    }

    public void attachTo(RefreshRecyclerView view, Context context) {
        // The scroll listener is made here with the current mode and listeners, so setters called
        // after attachTo do not reach it.
        LoadMoreScrollListener scrollListener = new LoadMoreScrollListener(context, mode);
        scrollListener.setFooterListener(loadingFooterListener);
        scrollListener.setLoadMoreListener(loadMoreListener);
        // The loading footer listener is also the refresh listener; without one, pull-to-refresh
        // never starts.
        view.attach(adapter, layoutManager, scrollListener, loadingFooterListener, mode);
    }
}
