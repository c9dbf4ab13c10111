package com.cmcm.osvideo.sdk.adapter;

import com.cmcm.osvideo.sdk.loader.bean.Comment;

/**
 * Row for a comment. The country and content id are sent along with like requests.
 */
public final class CommentItem extends ListItem {
    /**
     * Package-private so the view holder in this package can read them for like requests.
     */
    String country;
    String contentId;
    public Comment comment;

    public CommentItem(Comment comment, String country, String contentId) {
        this.comment = comment;
        this.country = country;
        this.contentId = contentId;
    }
}
