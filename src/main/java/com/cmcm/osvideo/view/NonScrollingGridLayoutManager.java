/*
 * A grid layout manager that reports vertical scrolling as unavailable, so the grid never scrolls
 * vertically by itself, for example inside an outer scrolling parent.
 */
package com.cmcm.osvideo.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

final class NonScrollingGridLayoutManager extends GridLayoutManager {
    private boolean scrollable;

    NonScrollingGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.scrollable = false;
    }

    @Override
    public final boolean canScrollVertically() {
        return false;
    }
}
