/*
 * Holds a ready-made header or footer view as a RecyclerView holder.
 */
package com.cmcm.recyclelibrary.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class WrapperViewHolder extends RecyclerView.ViewHolder {

    public WrapperViewHolder(View itemView) {
        super(itemView);
    }
}
