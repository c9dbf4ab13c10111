package com.cmcm.osvideo.view.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Scrolling-view behavior that sizes a full-height child against its AppBarLayout dependency.
 */
public class FixedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    public FixedScrollingViewBehavior() {
    }

    public FixedScrollingViewBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean onMeasureChild(CoordinatorLayout coordinatorLayout, View view, int i, int i2, int i3, int i4) {
        // Only children whose layout height is MATCH_PARENT are handled; others return false.
        if (view.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            AppBarLayout appBarLayout = null;
            List dependencies = coordinatorLayout.getDependencies(view);
            if (dependencies.isEmpty()) {
                return false;
            } else {
                int size = dependencies.size();
                int i5 = 0;
                // Takes the first AppBarLayout among the dependencies.
                while (i5 < size) {
                    View view2 = (View) dependencies.get(i5);
                    if (!(view2 instanceof AppBarLayout)) {
                        i5++;
                    } else {
                        appBarLayout = (AppBarLayout) view2;
                        break;
                    }
                }
                // Without an AppBarLayout dependency, or if this check fails, the child is not
                // measured here.
                if (appBarLayout == null || !ViewCompat.isLaidOut(appBarLayout)) {
                    return false;
                }
                if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                    ViewCompat.setFitsSystemWindows(view, true);
                }
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // Height is min(scroll range, parent height - i4) + parent height - app bar
                // height. Example: 300, 1000, 100, 400 gives 300 + 1000 - 400 = 900.
                coordinatorLayout.onMeasureChild(view, i, i2, View.MeasureSpec.makeMeasureSpec((Math.min(totalScrollRange, coordinatorLayout.getHeight() - i4) + coordinatorLayout.getHeight()) - appBarLayout.getMeasuredHeight(), View.MeasureSpec.EXACTLY), i4);
                return true;
            }
        }
        return false;
    }
}
