/*
 * Holds the views of one hot publisher card, each looked up once in the constructor. The adapter
 * sets the public fields directly. The first and second cover and duration fields pair up by
 * index. Any id missing from the inflated layout leaves its field null.
 */
package com.cmcm.osvideo.sdk.videolist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.osvideo.sdk.view.FollowLayout;
import com.cmcm.videome.R;

/**
 * A hot publisher card: the publisher's avatar, name, follower count and follow toggle over the
 * covers and durations of two of its hot videos.
 */
public final class HotPublisherViewHolder extends RecyclerView.ViewHolder {
    public AsyncImageView avatar;
    public TextView name;
    public TextView followers;
    public FollowLayout followLayout;
    public AsyncImageView firstCover;
    public AsyncImageView secondCover;
    public TextView firstDuration;
    public TextView secondDuration;

    public HotPublisherViewHolder(View itemView) {
        super(itemView);
        // avatar, name and followLayout share their ids with FeedViewHolder, so the same layouts
        // can be bound the same way.
        avatar = (AsyncImageView) itemView.findViewById(R.id.avatar);
        name = (TextView) itemView.findViewById(R.id.name);
        followers = (TextView) itemView.findViewById(R.id.hot_followers);
        followLayout = (FollowLayout) itemView.findViewById(R.id.follow_layout);
        // The casts throw ClassCastException if a view with these ids has an incompatible type.
        firstCover = (AsyncImageView) itemView.findViewById(R.id.hot_cover_first);
        secondCover = (AsyncImageView) itemView.findViewById(R.id.hot_cover_second);
        firstDuration = (TextView) itemView.findViewById(R.id.hot_duration_first);
        secondDuration = (TextView) itemView.findViewById(R.id.hot_duration_second);
    }
}
