/*
 * List entry that holds a video with a keyword and a label, plus a factory that inflates its
 * ContentViewHolder row in the standard or compact layout.
 */
package com.cmcm.osvideo.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.VideoSDKManager.VideoItemType;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.videome.R;

public final class ContentItem extends ListItem {
    /**
     * Read only once, when the class first loads, so later changes to the item type do not change
     * the layout createViewHolder picks. VideoSDKManager must already be usable at that moment.
     */
    static boolean standardLayout;
    Context context;
    OVideo video;
    String keyword;
    String label;

    static {
        standardLayout = VideoSDKManager.getInstance()
                .getVideoItemType() == VideoItemType.STANDARD;
    }

    public ContentItem(Context context, String keyword, String label, OVideo video) {
        this.context = context;
        this.keyword = keyword;
        this.label = label;
        this.video = video;
    }

    /**
     * Swaps in a new video and label in place; the context and keyword stay as the constructor set
     * them.
     */
    public final void update(OVideo video, String label) {
        this.video = video;
        this.label = label;
    }

    /**
     * Inflated without attaching, because the RecyclerView adds the view. Both layouts share the
     * ContentViewHolder holder.
     */
    public static ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        View view = standardLayout ?
                LayoutInflater.from(context).inflate(R.layout.os_detail_content_standard, parent, false) :
                LayoutInflater.from(context).inflate(R.layout.os_detail_content_compact, parent, false);
        return new ContentViewHolder(view);
    }
}
