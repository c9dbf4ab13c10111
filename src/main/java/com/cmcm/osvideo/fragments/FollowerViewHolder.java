/*
 * Holds the avatar, name and follow button of one follower_item row, looked up once when the
 * holder is created, so FollowerAdapter can bind and attach listeners without repeated lookups.
 */
package com.cmcm.osvideo.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.view.AsyncCircleImageView;
import com.cmcm.videome.R;
import com.dd.CircularProgressButton;

final class FollowerViewHolder extends RecyclerView.ViewHolder {
    AsyncCircleImageView avatar = null;
    TextView name = null;
    CircularProgressButton followButton = null;

    public FollowerViewHolder(View itemView) {
        super(itemView);
        this.avatar = (AsyncCircleImageView) itemView.findViewById(R.id.follower_avatar);
        this.name = (TextView) itemView.findViewById(R.id.follower_name);
        this.followButton = (CircularProgressButton) itemView.findViewById(R.id.follow_layout_circular);
    }
}
