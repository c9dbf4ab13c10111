/*
 * Fills a video card from a VideoCardItem with the thumbnail, duration, title and publisher name.
 * Only the standard item type also shows the view count, and the two types use different
 * placeholder images. The title colour depends on the item's watched flag.
 */
package com.cmcm.osvideo.sdk.adapter;

import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.VideoSDKManager.VideoItemType;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.videome.R;

public final class VideoCardViewHolder extends ItemViewHolder {
    private AsyncImageView thumbnailView;
    private TextView durationView;
    private TextView titleView;
    private TextView publisherView;
    private TextView viewCountView;

    public VideoCardViewHolder(View itemView) {
        super(itemView);
        this.thumbnailView = (AsyncImageView) itemView.findViewById(R.id.card_thumbnail);
        this.durationView = (TextView) itemView.findViewById(R.id.card_duration);
        this.titleView = (TextView) itemView.findViewById(R.id.card_title);
        this.publisherView = (TextView) itemView.findViewById(R.id.card_publisher);
        this.viewCountView = (TextView) itemView.findViewById(R.id.card_view_count);
    }

    @Override
    public final void bind(ListItem item) {
        if (item instanceof VideoCardItem) {
            VideoCardItem videoCardItem = (VideoCardItem) item;
            OVideo oVideo = videoCardItem.video;
            // In the compact type viewCountView is never touched, so it keeps the visibility its
            // layout gives.
            if (VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.STANDARD) {
                this.viewCountView.setText(oVideo.getClickCountText());
                this.viewCountView.setVisibility(View.VISIBLE);
                this.thumbnailView.loadImage(oVideo.getThumbnail(), R.drawable.img_placeholder_card);
            } else {
                this.thumbnailView.loadImage(oVideo.getThumbnail(), R.drawable.img_placeholder_compact);
            }
            // The video must have a non-null publisher, because its name is read directly.
            this.durationView.setText(AppUtils.formatDuration(oVideo.getDuration()));
            this.titleView.setText(oVideo.getTitle());
            this.publisherView.setText(oVideo.getPublisher().getName());
            // A colour is set on both paths because a recycled holder keeps its last colour; the
            // early return skips the unwatched colour.
            if (videoCardItem.watched) {
                this.titleView.setTextColor(-7303024);
                return;
            }
            this.titleView.setTextColor(-14803426);
        }
    }
}
