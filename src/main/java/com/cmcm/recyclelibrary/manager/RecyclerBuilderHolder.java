package com.cmcm.recyclelibrary.manager;

import android.support.v7.widget.RecyclerView;

/**
 * Makes the builders and holds the latest one, which keeps its adapter and so its context, until
 * reset lets it go.
 */
public final class RecyclerBuilderHolder {
    private static RecyclerBuilder builder;

    public static RecyclerBuilder create(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        // Each create replaces the previously held builder.
        builder = new RecyclerBuilder(adapter, layoutManager);
        return builder;
    }

    public static void reset() {
        // Drops the reference to the held builder.
        builder = null;
    }
}
