package com.cmcm.osvideo.sdk.videolist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.videome.R;

/**
 * An album card (subtitle and info hold the two halves of the title, count the video count) or an
 * album cover card (title and author hold the title and summary). Each layout has only its own
 * views; the others are null.
 */
public final class AlbumViewHolder extends RecyclerView.ViewHolder {
    public AsyncImageView thumbnail;
    public TextView subtitle;
    public TextView info;
    public TextView count;
    public TextView title;
    public TextView author;

    public AlbumViewHolder(View itemView) {
        super(itemView);
        thumbnail = (AsyncImageView) itemView.findViewById(R.id.album_thumbnail);
        subtitle = (TextView) itemView.findViewById(R.id.album_title_first);
        info = (TextView) itemView.findViewById(R.id.album_title_second);
        count = (TextView) itemView.findViewById(R.id.album_count);
        title = (TextView) itemView.findViewById(R.id.album_cover_title);
        author = (TextView) itemView.findViewById(R.id.album_cover_summary);
    }
}
