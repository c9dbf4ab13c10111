/*
 * Base row holder whose subclasses fill their views from the ListItem passed to bind.
 */
package com.cmcm.osvideo.sdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(ListItem listItem);
}
