/*
 * Holder for a fixed row: bind ignores the item, so the inflated layout shows unchanged.
 */
package com.cmcm.osvideo.sdk.adapter;

import android.view.View;

public final class PlaceholderViewHolder extends ItemViewHolder {
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void bind(ListItem item) {
    }
}
