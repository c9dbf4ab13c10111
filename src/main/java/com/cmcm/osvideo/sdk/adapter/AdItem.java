/*
 * List entry for an ad slot, keyed by its video. A static cache maps each video to the ad view
 * made for it, so rebinding reuses that view until clearAdCache empties the map.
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

import java.util.HashMap;

public final class AdItem extends ListItem {
    /**
     * Static, so it lives beyond any one adapter, and its entries keep their views alive until
     * cleared.
     */
    static HashMap<OVideo, View> adViewCache;
    OVideo video;

    static {
        adViewCache = new HashMap<>();
    }

    public AdItem(OVideo video) {
        this.video = video;
    }

    public static ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        // Picks the standard or compact ad layout by the item type at each call and inflates it
        // without attaching it to the parent.
        View view =
                VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.STANDARD ?
                        LayoutInflater.from(context).inflate(R.layout.os_ad_slot_standard, parent, false) : LayoutInflater.from(context).inflate(R.layout.os_ad_slot_compact,
                        parent, false);
        return new AdViewHolder(view);
    }

    public static void clearAdCache() {
        adViewCache.clear();
    }
}
