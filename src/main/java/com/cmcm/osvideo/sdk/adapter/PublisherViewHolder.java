package com.cmcm.osvideo.sdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.osvideo.sdk.utilities.DensityUtils;
import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.osvideo.sdk.view.FollowLayout;
import com.cmcm.videome.R;

/**
 * Publisher row with avatar, name and a follow toggle.
 */
public final class PublisherViewHolder extends ItemViewHolder implements View.OnClickListener {
    /**
     * followRequestPending blocks a second follow request until the first one returns.
     * pendingFollow holds a tapped action that is waiting for config.
     */
    boolean followRequestPending = false;
    Runnable pendingFollow = null;
    private AsyncImageView avatarView;
    private TextView followLabel;
    private TextView followingLabel;
    private TextView nameView;
    private FollowLayout followLayout;

    public PublisherViewHolder(View itemView) {
        super(itemView);
        this.avatarView = (AsyncImageView) itemView.findViewById(R.id.avatar);
        this.nameView = (TextView) itemView.findViewById(R.id.name);
        this.followLayout = (FollowLayout) itemView.findViewById(R.id.follow_layout);
        this.followLayout.setOnClickListener(this);
        // Both labels get a fixed 85x28dp size plus their own background and text colour.
        this.followLabel = (TextView) this.itemView.findViewById(R.id.follow_text);
        TextView followLabel = this.followLabel;
        followLabel.setBackgroundResource(R.drawable.bg_follow);
        followLabel.setTextColor(this.itemView.getResources()
                .getColor(R.color.os_accent));
        ViewGroup.LayoutParams params = followLabel.getLayoutParams();
        params.width = DensityUtils.dpToPx(85.0f);
        params.height = DensityUtils.dpToPx(28.0f);
        followLabel.setLayoutParams(params);
        this.followingLabel = (TextView) this.itemView.findViewById(R.id.following_text);
        followLabel = this.followingLabel;
        followLabel.setBackgroundResource(R.drawable.bg_following);
        followLabel.setTextColor(this.itemView.getResources()
                .getColor(R.color.following_text));
        params = followLabel.getLayoutParams();
        params.width = DensityUtils.dpToPx(85.0f);
        params.height = DensityUtils.dpToPx(28.0f);
        followLabel.setLayoutParams(params);
    }

    @Override
    public final void bind(ListItem item) {
        if (item instanceof PublisherItem) {
            PublisherItem publisherItem = (PublisherItem) item;
            this.avatarView.loadImage(publisherItem.publisher.getIcon(), R.drawable.ic_default_avatar);
            this.nameView.setText(publisherItem.publisher.getName());
            this.followLayout.setFollowed(FollowManager.isFollowed(publisherItem.publisher.getId()));
            // The item is tagged on the layout under the layout's id so that onClick can read it
            // back.
            this.followLayout.setTag(R.id.follow_layout, publisherItem);
        }
    }

    @Override
    public final void onClick(View v) {
        // Rapid taps are dropped. If the feature is available, the action runs at once; otherwise
        // config is refreshed and the action waits for resumePendingFollow.
        if (!ClickThrottle.isRapidTap() && v.getId() == R.id.follow_layout) {
            PublisherItem item = (PublisherItem) v.getTag(R.id.follow_layout);
            this.pendingFollow = new PublisherViewHolder$1(this, item, v);
            if (VideoSDKManager.getInstance().hasFeature()) {
                this.pendingFollow.run();
            } else {
                VideoSDKManager.getInstance().refreshConfig();
            }
        }
    }

    /**
     * Runs the stored action if the feature is now available. Otherwise the action is discarded.
     */
    public final void resumePendingFollow() {
        if (this.pendingFollow != null) {
            if (VideoSDKManager.getInstance().hasFeature()) {
                this.pendingFollow.run();
            } else {
                this.pendingFollow = null;
            }
        }
    }
}
