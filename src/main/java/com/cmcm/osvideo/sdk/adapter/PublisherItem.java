/*
 * Pairs a publisher with a video; PublisherViewHolder shows the publisher and uses the video when
 * it reports a follow.
 */
package com.cmcm.osvideo.sdk.adapter;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;

public final class PublisherItem extends ListItem {
    Publisher publisher;
    OVideo video;

    public PublisherItem(Publisher publisher, OVideo video) {
        this.publisher = publisher;
        this.video = video;
    }
}
