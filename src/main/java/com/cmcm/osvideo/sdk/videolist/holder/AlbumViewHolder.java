package com.cmcm.osvideo.sdk.videolist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.videome.R;

/**
 * An album card (titleFirst and titleSecond hold the two halves of the title, count the video
 * count) or an album cover card (coverTitle and coverSummary). Each layout has only its own
 * views; the others are null.
 */
public final class AlbumViewHolder extends RecyclerView.ViewHolder {
    public AsyncImageView thumbnail;
    public TextView titleFirst;
    public TextView titleSecond;
    public TextView count;
    public TextView coverTitle;
    public TextView coverSummary;

    public AlbumViewHolder(View itemView) {
        super(itemView);
        thumbnail = (AsyncImageView) itemView.findViewById(R.id.album_thumbnail);
        titleFirst = (TextView) itemView.findViewById(R.id.album_title_first);
        titleSecond = (TextView) itemView.findViewById(R.id.album_title_second);
        count = (TextView) itemView.findViewById(R.id.album_count);
        coverTitle = (TextView) itemView.findViewById(R.id.album_cover_title);
        coverSummary = (TextView) itemView.findViewById(R.id.album_cover_summary);
    }
}
