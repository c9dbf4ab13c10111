package com.cmcm.osvideo.sdk.adapter;

import android.view.View;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;

final class PublisherViewHolder$1 implements Runnable {
    final PublisherViewHolder holder;
    final PublisherItem item;
    final View view;

    PublisherViewHolder$1(PublisherViewHolder publisherViewHolder, PublisherItem publisherItem, View view) {
        this.holder = publisherViewHolder;
        this.item = publisherItem;
        this.view = view;
    }

    @Override
    public final void run() {
        // Rechecks the feature and skips while a request is outstanding, so repeated triggers send
        // a single request.
        if (VideoSDKManager.getInstance().hasFeature() && !this.holder.followRequestPending) {
            this.holder.followRequestPending = true;
            Publisher publisher = this.item.publisher;
            // Sends the publisher's current followed state together with the product id and API
            // key from VideoSDKManager.
            FollowManager.setPublisherFollow(VideoSDKManager.getInstance().getProductId(), VideoSDKManager.getInstance().getYoutubeApiKey(), FollowManager.isFollowed(publisher.getId()), publisher.getId(), new PublisherViewHolder$1$1(this, publisher));
            // Cleared once the request is sent so that resumePendingFollow does not repeat it.
            this.holder.pendingFollow = null;
        }
    }
}
