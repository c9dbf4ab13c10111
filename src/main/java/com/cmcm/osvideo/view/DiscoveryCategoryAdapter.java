/*
 * Feeds a two-column grid of category tiles from the category list held by the owning
 * DiscoveryView. onCreateViewHolder inflates square cells sized to half the screen width.
 * onBindViewHolder fills a cell from the list entry at that position, sets its spacing and
 * installs a click handler. The click handler reports the click and opens a category fragment for
 * that entry. The adapter keeps no copy of the list, so the item count and bound data always
 * follow DiscoveryView.categoryData as it is at call time.
 */
package com.cmcm.osvideo.view;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.osvideo.fragments.DiscoveryCategoryFragment;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.bean.OCategory;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.osvideo.sdk.utilities.DensityUtils;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.videome.R;

import java.io.Serializable;

final class DiscoveryCategoryAdapter extends RecyclerView.Adapter {
    final DiscoveryView discoveryView;

    DiscoveryCategoryAdapter(DiscoveryView discoveryView) {
        this.discoveryView = discoveryView;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
        Serializable item = this.discoveryView.categoryData.get(position);

        // Entries that are not OCategory are left unbound, so a recycled holder keeps whatever it
        // showed before.
        if (item instanceof OCategory) {
            OCategory category = (OCategory) item;
            final String title = category.getTitle();
            final String id = category.getId();
            // Only the first image is used, and the list must hold at least one entry or get(0)
            // throws.
            String imageUrl = category.getImageList().get(0);
            categoryViewHolder.title.setText("#" + title);
            categoryViewHolder.image.loadImage(imageUrl, R.drawable.ic_image_big_default);

            // Two-column grid: rows after the first get a top gap, right-hand cells are shifted by half the gap
            int topPadding = (position == 0 || position == 1) ? 0 : DensityUtils.dpToPx(2.0f);
            // Odd positions are the right-hand column. If dpToPx(2) gives 6, position 3 gets a top
            // padding of 6 and a shift of 3, while position 0 gets neither.
            int offsetX = (position % 2 == 0) ? 0 : DensityUtils.dpToPx(2.0f) / 2;

            categoryViewHolder.container.setPadding(0, topPadding, 0, 0);
            categoryViewHolder.container.setTranslationX(offsetX);

            categoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Taps that ClickThrottle judges too rapid are dropped, so one burst of taps
                    // opens a single fragment.
                    if (!ClickThrottle.isRapidTap()) {
                        DiscoveryCategoryFragment discoveryCategoryFragment = new DiscoveryCategoryFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(DiscoveryCategoryFragment.KEY_CATEGORY_TITLE, title);
                        // The category id travels under the tags key, so the fragment reads it as
                        // its tag filter.
                        bundle.putString(DiscoveryCategoryFragment.KEY_CATEGORY_TAGS, id);
                        discoveryCategoryFragment.setArguments(bundle);
                        // The position is the one captured at bind time, so it may be out of date
                        // if the list changed without a rebind.
                        DiscoveryCategoryAdapter.this.discoveryView.reportCategoryClick(id, position);
                        VideoSDKManager.getInstance().addFragment(discoveryCategoryFragment, title);
                    }
                }
            });
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_category_item, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        int spacing = DensityUtils.dpToPx(2.0f);
        // Cells are square with side half the screen width minus half the gap. With a width of
        // 1080 and a 6-pixel gap the side is 540 - 3 = 537, leaving room for the right column's
        // shift.
        layoutParams.height = (ScreenUtils.getScreenWidth() / 2) - (spacing / 2);
        layoutParams.width = layoutParams.height;
        return new CategoryViewHolder(itemView);
    }

    @Override
    public final int getItemCount() {
        return this.discoveryView.categoryData.size();
    }
}
