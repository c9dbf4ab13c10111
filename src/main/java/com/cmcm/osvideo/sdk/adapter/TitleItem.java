/*
 * Section heading entry that holds plain text, with a factory that inflates the standard or
 * compact title layout.
 */
package com.cmcm.osvideo.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.VideoSDKManager.VideoItemType;
import com.cmcm.videome.R;

public final class TitleItem extends ListItem {
    public String title;

    public TitleItem(String title) {
        this.title = title;
    }

    /**
     * Unlike ContentItem, this reads the item type on every call, so the layout follows later
     * changes to the type.
     */
    public static ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        View view =
                VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.STANDARD ? LayoutInflater.from(context).inflate(R.layout.os_detail_title_standard, parent, false) : LayoutInflater.from(context).inflate(R.layout.os_detail_title_compact, parent, false);
        return new TitleViewHolder(view);
    }
}
