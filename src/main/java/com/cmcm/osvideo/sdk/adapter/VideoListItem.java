package com.cmcm.osvideo.sdk.adapter;

import com.cmcm.osvideo.sdk.loader.bean.Comment;

/**
 * Row for a comment. The category and source are sent along with like requests.
 */
public final class VideoListItem extends ListItem {
    String category;
    String source;
    public Comment video;

    public VideoListItem(Comment video, String category, String source) {
        this.video = video;
        this.category = category;
        this.source = source;
    }
}
