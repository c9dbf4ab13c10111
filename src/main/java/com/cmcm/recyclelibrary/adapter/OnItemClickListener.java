/*
 * Receives taps on inner rows, with positions in the inner adapter's own numbering.
 */
package com.cmcm.recyclelibrary.adapter;

import android.support.v7.widget.RecyclerView;

public interface OnItemClickListener {
    public void onItemClick(RecyclerView.ViewHolder holder, int position);
}
