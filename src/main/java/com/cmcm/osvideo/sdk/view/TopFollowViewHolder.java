/*
 * Holds the avatar image and red-dot badge of one publisher cell, looked up once here so binding
 * can reuse them when rows are recycled.
 */
package com.cmcm.osvideo.sdk.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.videome.R;

public final class TopFollowViewHolder	extends RecyclerView.ViewHolder
{
  public AsyncImageView avatar;
  public ImageView redDot;
  
  public TopFollowViewHolder(View itemView)
  {
    super(itemView);
    this.avatar = ((AsyncImageView)itemView.findViewById(R.id.top_follow_avatar));
    this.redDot = ((ImageView)itemView.findViewById(R.id.top_follow_red_dot));
  }
}
