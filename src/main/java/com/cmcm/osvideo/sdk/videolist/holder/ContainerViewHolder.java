package com.cmcm.osvideo.sdk.videolist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.videome.R;

/**
 * An ad slot of the feed: the ad view goes into container; divider shows with it.
 */
public final class ContainerViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup container;
    public View divider;

    public ContainerViewHolder(View itemView) {
        super(itemView);
        container = (ViewGroup) itemView.findViewById(R.id.ad_container);
        divider = itemView.findViewById(R.id.item_divider);
    }
}
