package com.cmcm.osvideo.sdk.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the app's images (an eighth of the app's memory class), the cache behind
 * ImageFetcher's loader. Besides Volley's per-size keys, each bitmap is also kept under its bare
 * url, so getBitmap(url) finds the last one loaded from that url.
 */
public final class ImageLoader implements com.android.volley.toolbox.ImageLoader.ImageCache {

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache;

    private ImageLoader(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        cache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
        // Volley's key is "#W<width>#H<height>#S<scale type><url>"
        cache.put(key.replaceFirst("^#W\\d+#H\\d+#S\\d+", ""), bitmap);
    }
}
