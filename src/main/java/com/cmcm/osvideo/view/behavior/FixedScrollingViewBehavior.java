/*
 * Replaces the default measuring of a scrolling view that sits under an AppBarLayout. For a child
 * with MATCH_PARENT height, it finds the first AppBarLayout among the child's dependencies once
 * that bar has been laid out. It then measures the child to an exact height that adds the bar's
 * scroll range on top of the space left below the bar. A return of false in any other case leaves
 * measuring to the CoordinatorLayout's default.
 */
package com.cmcm.osvideo.view.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FixedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    public FixedScrollingViewBehavior() {
    }

    public FixedScrollingViewBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean onMeasureChild(CoordinatorLayout coordinatorLayout, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Only children whose layout height is MATCH_PARENT are handled; others return false.
        if (child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            AppBarLayout appBarLayout = null;
            List<View> dependencies = coordinatorLayout.getDependencies(child);
            if (dependencies.isEmpty()) {
                return false;
            } else {
                int size = dependencies.size();
                int index = 0;
                // Stops at the first AppBarLayout, so any later ones are ignored.
                while (index < size) {
                    View dependency = dependencies.get(index);
                    if (!(dependency instanceof AppBarLayout)) {
                        index++;
                    } else {
                        appBarLayout = (AppBarLayout) dependency;
                        break;
                    }
                }
                // Before the bar's first layout its scroll range and measured height are not
                // final, so measuring is left to the default.
                if (appBarLayout == null || !ViewCompat.isLaidOut(appBarLayout)) {
                    return false;
                }
                if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                    // Copies the bar's fitsSystemWindows flag to the child so both handle window
                    // insets the same way.
                    ViewCompat.setFitsSystemWindows(child, true);
                }
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // Height is min(scroll range, parent height - heightUsed) + parent height - app bar
                // height. Example: 300, 1000, 100, 400 gives 300 + 1000 - 400 = 900.
                coordinatorLayout.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, View.MeasureSpec.makeMeasureSpec((Math.min(totalScrollRange, coordinatorLayout.getHeight() - heightUsed) + coordinatorLayout.getHeight()) - appBarLayout.getMeasuredHeight(), View.MeasureSpec.EXACTLY), heightUsed);
                // True tells the CoordinatorLayout that this child is already measured and needs
                // no default pass.
                return true;
            }
        }
        return false;
    }
}
