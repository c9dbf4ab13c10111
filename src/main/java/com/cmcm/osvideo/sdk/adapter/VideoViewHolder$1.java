package com.cmcm.osvideo.sdk.adapter;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.ORequest;

/**
 * Callback for the like request. Both outcomes are ignored, because the holder updates its display
 * without waiting for the response.
 */
final class VideoViewHolder$1 implements Callback {
    VideoViewHolder$1(VideoViewHolder videoViewHolder) {
    }

    @Override
    public final void onSuccess(ORequest request, Object response) {
    }

    @Override
    public final void onError(ORequest request, VolleyError error) {
    }
}
