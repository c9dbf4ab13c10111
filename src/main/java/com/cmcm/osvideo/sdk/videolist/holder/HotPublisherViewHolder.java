package com.cmcm.osvideo.sdk.videolist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.osvideo.sdk.view.FollowLayout;
import com.cmcm.videome.R;

/**
 * A hot publisher card. thumbnail is the publisher's avatar, title the name, subtitle the
 * follower count; avatar and coverImage show two hot videos, publisherName and coverTitle their
 * durations.
 */
public final class HotPublisherViewHolder extends RecyclerView.ViewHolder {
    public AsyncImageView thumbnail;
    public TextView title;
    public TextView subtitle;
    public FollowLayout followLayout;
    public AsyncImageView avatar;
    public AsyncImageView coverImage;
    public TextView publisherName;
    public TextView coverTitle;

    public HotPublisherViewHolder(View itemView) {
        super(itemView);
        thumbnail = (AsyncImageView) itemView.findViewById(R.id.avatar);
        title = (TextView) itemView.findViewById(R.id.name);
        subtitle = (TextView) itemView.findViewById(R.id.hot_followers);
        followLayout = (FollowLayout) itemView.findViewById(R.id.follow_layout);
        avatar = (AsyncImageView) itemView.findViewById(R.id.hot_cover_first);
        coverImage = (AsyncImageView) itemView.findViewById(R.id.hot_cover_second);
        publisherName = (TextView) itemView.findViewById(R.id.hot_duration_first);
        coverTitle = (TextView) itemView.findViewById(R.id.hot_duration_second);
    }
}
