package com.cmcm.osvideo.sdk.adapter;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.view.FollowLayout;

/**
 * Handles the follow request's result for one publisher row.
 */
final class PublisherViewHolder$1$1 implements Callback {
    private PublisherViewHolder$1 parent;
    private Publisher publisher;

    PublisherViewHolder$1$1(PublisherViewHolder$1 publisherViewHolder$1, Publisher publisher) {
        this.parent = publisherViewHolder$1;
        this.publisher = publisher;
    }

    @Override
    public final void onSuccess(ORequest request, Object response) {
        // Both outcomes clear the pending flag so that the button accepts the next tap.
        this.parent.holder.followRequestPending = false;
        ((FollowLayout) this.parent.view).setFollowed(FollowManager.isFollowed(this.publisher.getId()));
        if (FollowManager.isFollowed(this.publisher.getId())) {
            VideoStatsReporter.reportSubscribeClick(this.parent.item.video, "5", this.parent.item.publisher.getId(), this.parent.item.publisher.getName());
        }
    }

    @Override
    public final void onError(ORequest request, VolleyError error) {
        this.parent.holder.followRequestPending = false;
    }
}
