package com.cmcm.osvideo.sdk.utilities;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

/**
 * One Volley image loader for the process, on RequestManager's queue and the app's image memory
 * cache.
 */
public final class ImageFetcher {

    private static ImageLoader imageLoader = null;

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(RequestManager.getRequestQueue(context),
                    com.cmcm.osvideo.sdk.utilities.ImageLoader.getInstance(context));
        }
        return imageLoader;
    }
}
