package com.cmcm.osvideo.sdk.view;

import android.support.a.a.f;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

/**
 * Holds the avatar and red-dot views of one publisher row, so binding skips the view lookups.
 */
public final class PublisherViewHolder	extends RecyclerView.ViewHolder
{
  public AsyncImageView avatar;
  public ImageView redDot;
  
  public PublisherViewHolder(View itemView)
  {
    super(itemView);
    this.avatar = ((AsyncImageView)itemView.findViewById(f.aJ));
    this.redDot = ((ImageView)itemView.findViewById(f.aN));
  }
}
