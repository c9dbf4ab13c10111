package com.cmcm.osvideo.sdk.adapter;

import com.cmcm.osvideo.sdk.loader.bean.UserInfo;

/**
 * Row for a user entry. The category and source are sent along with like requests.
 */
public final class VideoListItem extends ListItem {
    String category;
    String source;
    public UserInfo video;

    public VideoListItem(UserInfo video, String category, String source) {
        this.video = video;
        this.category = category;
        this.source = source;
    }
}
