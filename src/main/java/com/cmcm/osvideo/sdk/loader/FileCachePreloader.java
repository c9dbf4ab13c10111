/*
 * Reads a cached video list for one URL on the IO thread ahead of need and hands it over once
 * through consume. load moves status from NotStart to Loading, reads the file cache, and back on
 * the UI thread keeps the result only if it is OVideoData, VideoPreloader.isFresh accepts it and
 * consume has not been called yet. A kept result also starts image loads for the thumbnails of its
 * first two items. consume returns the data or null and stops further acceptance, so a read that
 * finishes later is dropped.
 */
package com.cmcm.osvideo.sdk.loader;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.bean.OAlbum;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.loader.bean.OVideoData;
import com.cmcm.osvideo.sdk.utilities.ImageFetcher;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 负责读取文件缓存并加载视频缩略图的类
 */
class FileCachePreloader {
    static final String TAG = FileCachePreloader.class.getSimpleName();

    /**
     * NotStart until load runs, Loading while the read is in flight, Finished when the data was
     * kept, Consumed once consume took it; a dropped read leaves Loading in place.
     */
    enum LoadStatus {
        NotStart, Loading, Finished, Consumed
    }

    LoadStatus status;
    String url;
    Object data;
    /**
     * Cleared by consume whether or not data was there; a read finishing after that sees false and
     * discards its result.
     */
    boolean accepting = true;

    public FileCachePreloader(String url) {
        this.url = url;
        this.status = LoadStatus.NotStart;
    }

    /**
     * Single hand-off: returns the preloaded data and clears the field, so a second call returns
     * null; status only becomes Consumed when data was present.
     */
    public final Object consume() {
        Object localData = null;
        if (data != null) {
            localData = data;
            data = null;
            status = LoadStatus.Consumed;
            Logger2.logDebug(TAG, "Use preloaded file cache data");
        } else {
            Logger2.logDebug(TAG, "Fail to use preloaded file cache data");
        }
        accepting = false;
        return localData;
    }

    public final boolean load() {
        // Only the first call starts a read; later calls, and any call with a null url, return
        // false.
        if (status != LoadStatus.NotStart) {
            return false;
        }
        if (url == null) {
            return false;
        }
        status = LoadStatus.Loading;
        ThreadUtils.post(ThreadUtils.THREAD_IO, new Runnable() {
            @Override
            public final void run() {
                Object cached = FileCache.getInstance().get(url);
                // A cached value of any other type is passed on as null, so isFresh decides on it
                // before anything is kept.
                final Object localData = cached instanceof OVideoData ? cached : null;
                ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
                    @Override
                    public final void run() {
                        // The do/while(false) lets break jump to the end when the data is
                        // rejected.
                        do {
                            if (!VideoPreloader.isFresh(localData) || !accepting) {
                                Logger2.logDebug(TAG, "Drop preloaded data, finish too late");
                                break;
                            }
                            data = localData;
                            status = LoadStatus.Finished;
                            List<Serializable> items = ((OVideoData) data).getData();
                            // Only the first two items get their images fetched, or fewer when the
                            // list is shorter.
                            int length = Math.min(2, items.size());
                            for (int i = 0; i < length; i++) {
                                Object o = items.get(i);
                                final String url;
                                if (o instanceof OVideo) {
                                    url = ((OVideo) o).getThumbnail();
                                } else if (o instanceof OAlbum) {
                                    OAlbum album = (OAlbum) o;
                                    // An album uses the first image of its list; an album without
                                    // images, or an item of any other type, gets no fetch.
                                    if (album.getImageList() != null && !album.getImageList().isEmpty()) {
                                        url = album.getImageList().get(0);
                                    } else {
                                        url = null;
                                    }
                                } else {
                                    url = null;
                                }
                                if (url != null) {
                                    ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
                                        @Override
                                        public final void run() {
                                            // Example: a 1080 px wide screen gives a height of
                                            // (int)(1080 / 1.78) = 606.
                                            int width = ScreenUtils.getScreenWidth();
                                            // 16:9 thumbnail
                                            int height = (int) (width / 1.78f);
                                            // The listener ignores both outcomes; the request is
                                            // made only so the image is fetched at this size.
                                            ImageFetcher.getImageLoader(VideoSDKManager.getApplication()).get(url, new ImageLoader.ImageListener() {
                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                }

                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                }
                                            }, width, height);
                                        }
                                    });
                                }
                            }
                        } while (false);
                    }
                });
            }
        });
        return true;
    }
}
