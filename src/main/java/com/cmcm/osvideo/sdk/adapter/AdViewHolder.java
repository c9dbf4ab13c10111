/*
 * Binds an AdItem by putting its ad view into the row's container. The view comes from AdItem's
 * cache for the item's video, or else from VideoSDKManager.getPlaceholderView, and a newly
 * obtained view is cached. Items that are not ads are ignored.
 */
package com.cmcm.osvideo.sdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.videome.R;

public final class AdViewHolder extends ItemViewHolder {
    private FrameLayout adContainer;
    private View adPlaceholder;

    public AdViewHolder(View itemView) {
        super(itemView);
        this.adContainer = (FrameLayout) itemView.findViewById(R.id.ad_container);
        this.adPlaceholder = itemView.findViewById(R.id.item_divider);
    }

    @Override
    public final void bind(ListItem item) {
        if (item instanceof AdItem) {
            Logger2.logDebug("AdViewHelper", "showing advertisement view.....");
            View adView = null;
            // A cached view may still sit in another row's container, and a view can have only one
            // parent, so its old parent is emptied before the view is added here.
            if (AdItem.adViewCache.containsKey(((AdItem) item).video)) {
                adView = AdItem.adViewCache.get(((AdItem) item).video);
                ViewGroup viewParent = (ViewGroup) adView.getParent();
                if (viewParent != null) {
                    viewParent.removeAllViews();
                }
            } else {
                adView = VideoSDKManager.getInstance().getPlaceholderView(true);
                // A null view is not cached, so the next bind asks VideoSDKManager again.
                if (adView != null) {
                    AdItem.adViewCache.put(((AdItem) item).video, adView);
                } else {
                    Logger2.logDebug("AdViewHelper", "get a null advertisement view");
                }
            }
            // Empties the container first so that a recycled row never keeps an earlier ad.
            this.adContainer.removeAllViews();
            if (adView != null) {
                this.adContainer.addView(adView);
                // The item_divider view shows only when an ad view was obtained, so an empty slot
                // has no divider.
                this.adPlaceholder.setVisibility(View.VISIBLE);
            } else {
                this.adPlaceholder.setVisibility(View.GONE);
            }
            Logger2.logDebug("AdViewHelper", "end to show advertisement view.");
        }
    }
}
