package com.cmcm.osvideo.sdk.videolist.a;

import android.support.a.a.f;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad slot of the feed: the ad view goes into container; divider shows with it.
 */
public final class ContainerViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup container;
    public View divider;

    public ContainerViewHolder(View itemView) {
        super(itemView);
        container = (ViewGroup) itemView.findViewById(f.a);
        divider = itemView.findViewById(f.ar);
    }
}
