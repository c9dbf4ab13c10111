package com.cmcm.osvideo.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager that never scrolls vertically.
 */
final class NonScrollingGridLayoutManager extends GridLayoutManager {
    private boolean scrollable;

    private NonScrollingGridLayoutManager(Context context, int i) {
        super(context, i);
        this.scrollable = false;
    }

    NonScrollingGridLayoutManager(Context context, int i, byte b) {
        // Always builds two columns, whatever column count is passed.
        this(context, 2);
    }

    @Override
    public final boolean canScrollVertically() {
        return false;
    }
}
