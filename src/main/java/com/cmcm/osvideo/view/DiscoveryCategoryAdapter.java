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

/**
 * Adapter for a two-column grid of category tiles, backed by discoveryView.categoryData, which
 * must hold Serializable items.
 */
final class DiscoveryCategoryAdapter extends RecyclerView.Adapter {
    final DiscoveryView discoveryView;

    private DiscoveryCategoryAdapter(DiscoveryView discoveryView) {
        this.discoveryView = discoveryView;
    }

    DiscoveryCategoryAdapter(DiscoveryView discoveryView, byte b) {
        this(discoveryView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
        // Casts each item to Serializable, so any other element type throws here.
        Serializable obj = (Serializable) this.discoveryView.categoryData.get(i);

        // Items that are not OCategory get no binding in this method.
        if (obj instanceof OCategory) {
            OCategory oCategory = (OCategory) obj;
            final String title = oCategory.getTitle();
            final String id = oCategory.getId();
            // Needs at least one image; get(0) on an empty image list throws.
            String imageUrl = (String) oCategory.getImageList().get(0);
            categoryViewHolder.title.setText("#" + title);
            categoryViewHolder.image.loadImage(imageUrl, R.drawable.ic_image_big_default);

            // Two-column grid: rows after the first get a top gap, right-hand cells are shifted by half the gap
            int topPadding = (i == 0 || i == 1) ? 0 : DensityUtils.dpToPx(2.0f);
            // Example: if dpToPx(2.0f) is 4 px, later rows get 4 px top padding and odd positions
            // shift right by 2 px.
            int offsetX = (i % 2 == 0) ? 0 : DensityUtils.dpToPx(2.0f) / 2;

            // Padding and shift are set on every bind, because holders are reused between
            // positions.
            categoryViewHolder.container.setPadding(0, topPadding, 0, 0);
            categoryViewHolder.container.setTranslationX((float) offsetX);

            categoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Rapid repeat taps are ignored, so one tap opens at most one fragment.
                    if (!ClickThrottle.isRapidTap()) {
                        DiscoveryCategoryFragment discoveryCategoryFragment = new DiscoveryCategoryFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_CATEGORY_TITLE", title);
                        // The category id goes under the tags key.
                        bundle.putString("KEY_CATEGORY_TAGS", id);
                        discoveryCategoryFragment.setArguments(bundle);
                        DiscoveryCategoryAdapter.this.discoveryView.reportCategoryClick(id, i);
                        VideoSDKManager.getInstance().addFragment(discoveryCategoryFragment, title);
                    }
                }
            });
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.discovery_category_item, viewGroup, false);
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        int spacing = DensityUtils.dpToPx(2.0f);
        // Square tile sized from screen width. Example: 1080 px screen and 4 px spacing give 540 -
        // 2 = 538 px per side.
        layoutParams.height = (ScreenUtils.getScreenWidth() / 2) - (spacing / 2);
        layoutParams.width = layoutParams.height;
        return new CategoryViewHolder(inflate);
    }

    @Override
    public final int getItemCount() {
        return this.discoveryView.categoryData.size();
    }
}
