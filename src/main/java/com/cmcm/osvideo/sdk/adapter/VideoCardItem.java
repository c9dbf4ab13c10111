/*
 * Entry for a video card with a watched flag, false until markWatched sets it, which
 * VideoCardViewHolder uses to pick the title colour.
 */
package com.cmcm.osvideo.sdk.adapter;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;

public final class VideoCardItem extends ListItem {
    boolean watched;
    OVideo video;

    public VideoCardItem(OVideo video) {
        this.video = video;
    }

    public final OVideo getVideo() {
        return this.video;
    }

    public final void markWatched(boolean value) {
        this.watched = value;
    }
}
