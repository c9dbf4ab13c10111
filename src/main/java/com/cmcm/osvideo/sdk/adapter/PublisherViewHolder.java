/*
 * Shows a publisher's avatar, name and follow state, and turns a tap on the follow control into a
 * follow request that needs a login. A tap builds a FollowAction, which runs at once when the user
 * is logged in. Otherwise it waits in pendingFollow while a login is requested, and
 * resumePendingFollow must be called after that attempt to run or drop it. FollowAction sends one
 * request at a time through FollowManager. FollowCallback then clears the in-flight flag on either
 * outcome, redraws the control from FollowManager's state, and reports a new follow.
 */
package com.cmcm.osvideo.sdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.osvideo.sdk.utilities.DensityUtils;
import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.osvideo.sdk.view.FollowLayout;
import com.cmcm.videome.R;

public final class PublisherViewHolder extends ItemViewHolder implements View.OnClickListener {
    /**
     * followRequestPending blocks a second follow request until the first one returns.
     * pendingFollow holds a tapped action that is waiting for a login.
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
        this.followLabel = (TextView) this.itemView.findViewById(R.id.follow_text);
        // Restyles both labels in code with their backgrounds, text colours and a fixed size of 85
        // by 28 dp, overriding what the layout set.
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
            // The publisher must be non-null because its fields are read directly.
            this.avatarView.loadImage(publisherItem.publisher.getIcon(), R.drawable.ic_default_avatar);
            this.nameView.setText(publisherItem.publisher.getName());
            // The control reflects FollowManager's state for this id, not a field on the item, so
            // it matches follows made from other rows.
            this.followLayout.setFollowed(FollowManager.isFollowed(publisherItem.publisher.getId()));
            // Stored under the follow_layout key, and onClick reads it back under the same key.
            this.followLayout.setTag(R.id.follow_layout, publisherItem);
        }
    }

    @Override
    public final void onClick(View v) {
        // Rapid taps are dropped. If the user is logged in, the action runs at once; otherwise
        // a login is requested and the action waits for resumePendingFollow.
        if (!ClickThrottle.isRapidTap() && v.getId() == R.id.follow_layout) {
            PublisherItem item = (PublisherItem) v.getTag(R.id.follow_layout);
            // Each tap replaces any action still waiting, so only the latest tap survives a login.
            this.pendingFollow = new FollowAction(this, item, v);
            if (VideoSDKManager.getInstance().isLoggedIn()) {
                this.pendingFollow.run();
            } else {
                VideoSDKManager.getInstance().requestLogin();
            }
        }
    }

    /**
     * Runs the stored action if the user is now logged in. Otherwise the action is discarded.
     */
    public final void resumePendingFollow() {
        if (this.pendingFollow != null) {
            if (VideoSDKManager.getInstance().isLoggedIn()) {
                // The action clears pendingFollow itself once it sends. If a request is still in
                // flight, run does nothing and the action stays stored.
                this.pendingFollow.run();
            } else {
                this.pendingFollow = null;
            }
        }
    }

    /**
     * Captures the holder, the tapped item and the tapped view at tap time, so a run delayed by a
     * login acts on the publisher that was tapped.
     */
    private static final class FollowAction implements Runnable {
        final PublisherViewHolder holder;
        final PublisherItem item;
        final View view;

        FollowAction(PublisherViewHolder holder, PublisherItem item, View view) {
            this.holder = holder;
            this.item = item;
            this.view = view;
        }

        @Override
        public final void run() {
            // Rechecks the login and skips while a request is outstanding, so repeated triggers send
            // a single request.
            if (VideoSDKManager.getInstance().isLoggedIn() && !this.holder.followRequestPending) {
                this.holder.followRequestPending = true;
                Publisher publisher = this.item.publisher;
                // The followed state passed here is read before the request. The callback later
                // reads FollowManager again instead of flipping the state locally.
                FollowManager.setPublisherFollow(VideoSDKManager.getInstance().getProductId(), VideoSDKManager.getInstance().getYoutubeApiKey(), FollowManager.isFollowed(publisher.getId()), publisher.getId(), new FollowCallback(this, publisher));
                this.holder.pendingFollow = null;
            }
        }
    }

    private static final class FollowCallback implements Callback {
        /**
         * Through parent, the callback reaches the holder's flag, the tapped view and the item
         * used for reporting.
         */
        private FollowAction parent;
        private Publisher publisher;

        FollowCallback(FollowAction parent, Publisher publisher) {
            this.parent = parent;
            this.publisher = publisher;
        }

        @Override
        public final void onSuccess(ORequest request, Object response) {
            // Cleared on both success and error, so one failed request does not block later taps.
            this.parent.holder.followRequestPending = false;
            ((FollowLayout) this.parent.view).setFollowed(FollowManager.isFollowed(this.publisher.getId()));
            // Only a result that leaves the publisher followed is reported; an unfollow sends no
            // report.
            if (FollowManager.isFollowed(this.publisher.getId())) {
                VideoStatsReporter.reportSubscribeClick(this.parent.item.video, "5", this.parent.item.publisher.getId(), this.parent.item.publisher.getName());
            }
        }

        @Override
        public final void onError(ORequest request, VolleyError error) {
            this.parent.holder.followRequestPending = false;
        }
    }
}
