/*
 * Holds the views of one feed video card. Each view is looked up once, in the constructor, so
 * binding needs no further findViewById calls. The fields are public, and the adapter writes to
 * them directly. An id that is missing from the inflated layout leaves its field null, so code
 * that binds optional parts must check for null first.
 */
package com.cmcm.osvideo.sdk.videolist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.osvideo.sdk.view.FollowLayout;
import com.cmcm.videome.R;

/**
 * A video card of the feed. avatar, followLayout, actionBar and viewCount are missing (null) in
 * some layouts.
 */
public final class FeedViewHolder extends RecyclerView.ViewHolder {
    public AsyncImageView cover;
    public AsyncImageView avatar;
    public TextView publisherName;
    public TextView duration;
    public TextView title;
    public TextView commentButton;
    public TextView likeButton;
    /**
     * Only a plain View, unlike the comment and like buttons, which are TextViews.
     */
    public View shareButton;
    public TextView viewCount;
    public FollowLayout followLayout;
    public View actionBar;
    public View actionDivider;

    public FeedViewHolder(View itemView) {
        super(itemView);
        // Each cast throws ClassCastException if the view with that id in the layout has an
        // incompatible type.
        cover = (AsyncImageView) itemView.findViewById(R.id.video_cover);
        avatar = (AsyncImageView) itemView.findViewById(R.id.avatar);
        publisherName = (TextView) itemView.findViewById(R.id.name);
        duration = (TextView) itemView.findViewById(R.id.feed_duration);
        title = (TextView) itemView.findViewById(R.id.title);
        commentButton = (TextView) itemView.findViewById(R.id.action_comment);
        likeButton = (TextView) itemView.findViewById(R.id.action_like);
        shareButton = itemView.findViewById(R.id.action_share);
        viewCount = (TextView) itemView.findViewById(R.id.feed_view_count);
        followLayout = (FollowLayout) itemView.findViewById(R.id.follow_layout);
        actionBar = itemView.findViewById(R.id.feed_action_bar);
        // The divider is looked up the same way as the other views, and it is null if the layout
        // lacks it.
        actionDivider = itemView.findViewById(R.id.feed_action_divider);
    }
}
