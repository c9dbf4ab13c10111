package com.cmcm.osvideo.sdk.videolist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.osvideo.sdk.view.FollowLayout;
import com.cmcm.videome.R;

/**
 * A video card of the feed. The field names are not the roles: title shows the duration,
 * likeCount the video title, playsText the comment count, durationText the like toggle, shareCount
 * the share button and commentCount the view count. avatar, followLayout, actionLayout and
 * commentCount are missing (null) in some layouts.
 */
public final class FeedViewHolder extends RecyclerView.ViewHolder {
    public AsyncImageView cover;
    public AsyncImageView avatar;
    public TextView subtitle;
    public TextView title;
    public TextView likeCount;
    public TextView playsText;
    public TextView durationText;
    public View shareCount;
    public TextView commentCount;
    public FollowLayout followLayout;
    public View actionLayout;
    public View actionDivider;

    public FeedViewHolder(View itemView) {
        super(itemView);
        cover = (AsyncImageView) itemView.findViewById(R.id.video_cover);
        avatar = (AsyncImageView) itemView.findViewById(R.id.avatar);
        subtitle = (TextView) itemView.findViewById(R.id.name);
        title = (TextView) itemView.findViewById(R.id.feed_duration);
        likeCount = (TextView) itemView.findViewById(R.id.title);
        playsText = (TextView) itemView.findViewById(R.id.action_comment);
        durationText = (TextView) itemView.findViewById(R.id.action_like);
        shareCount = itemView.findViewById(R.id.action_share);
        commentCount = (TextView) itemView.findViewById(R.id.feed_view_count);
        followLayout = (FollowLayout) itemView.findViewById(R.id.follow_layout);
        actionLayout = itemView.findViewById(R.id.feed_action_bar);
        actionDivider = itemView.findViewById(R.id.feed_action_divider);
    }
}
