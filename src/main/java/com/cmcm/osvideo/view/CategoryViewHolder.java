/*
 * Holds the image, title and root frame of one category cell so the adapter can fill them without
 * repeated lookups.
 */
package com.cmcm.osvideo.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.videome.R;

final class CategoryViewHolder extends RecyclerView.ViewHolder {
    FrameLayout container = null;
    AsyncImageView image = null;
    TextView title = null;

    CategoryViewHolder(View view) {
        super(view);
        this.image = (AsyncImageView) view.findViewById(R.id.category_iv);
        this.title = (TextView) view.findViewById(R.id.category_tv);
        // The root view itself is cast to FrameLayout, so the item layout's root must be a
        // FrameLayout or construction throws.
        this.container = (FrameLayout) view;
    }
}
