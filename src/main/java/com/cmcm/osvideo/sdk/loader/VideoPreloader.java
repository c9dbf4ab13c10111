/*
 * Runs video-list requests on a small pool. submit wraps each request in a RequestTask, which may
 * call tryCache to answer from FileCache before, or instead of, going to the network. tryCache
 * decides whether a cached entry is usable and passes it to the listener on the UI thread. A
 * separate one-shot preloader, keyed to the recommend list's cache key, is started with
 * startPreload and read once by takePreloaded.
 */
package com.cmcm.osvideo.sdk.loader;

import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.loader.bean.OVideoData;
import com.cmcm.osvideo.sdk.loader.bean.ResponseData;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Preload strategy of video list data
 */
public class VideoPreloader {

    /**
     * There is one core thread, and the queue is unbounded, so extra tasks wait in the queue
     * instead of starting the second thread. Any rejected task is dropped without notice.
     */
    private static java.util.concurrent.ExecutorService executor = new ThreadPoolExecutor(
            1, 2, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue(),
            new NamedThreadFactory(),
            new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                }
            }
    );

    private static FileCachePreloader preloader = new FileCachePreloader(
            RequestBuilder.getCacheKey(null, VideoListFragment.SCENARIO_RECOMMEND));

    public static <T> void submit(ORequest<T> request) {
        executor.execute(new RequestTask(request));
    }

    /**
     *
     * Delivers a usable cached response for the request to its listener on the UI thread.
     * Returns true when the request has no listener or the cached data was delivered.
     */
    static <T> boolean tryCache(final ORequest<T> request) {
        final Callback listener = request.getListener();
        // With no listener there is nothing to deliver. Returning true also makes a TYPE_INIT task
        // skip the network.
        if (listener == null) {
            return true;
        }
        try {
            Object cached = FileCache.getInstance().get(request.getCacheUrl());
            if (cached == null) {
                return false;
            }

            if ((cached instanceof ResponseData)) {
                ResponseData responseData = (ResponseData) cached;
                // Only ResponseData is checked. It is stale when its list is empty or when sTime
                // plus ttl, both in seconds, has passed. For example, sTime 1000 and ttl 600 give
                // an expiry of 1,600,000 ms.
                if ((responseData.getData() == null) || (responseData.getData().size() == 0) ||
                        ((responseData.getSTime() + responseData.getTtl()) * 1000L < System.currentTimeMillis())) {
                    return false;
                }
            }

            if (cached instanceof OVideoData) {
                // Stored on the request, so that if the request is later sent to the network it
                // carries the cached update time.
                request.addParam("lastupdatetime", ((OVideoData) cached).getLastupdatetime());
            }

            ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(request, cached);
                }
            });
            return true;
        } catch (final Exception e) {
            // Any failure counts as a cache miss, so TYPE_INIT falls back to the network.
            Logger2.logDebug(VideoPreloader.class.getSimpleName(), "Exception", e);
        }

        return false;
    }

    public static boolean isFresh(Object object) {
        if ((object == null) || !(object instanceof OVideoData)) {
            return false;
        }
        OVideoData videoData = (OVideoData) object;
        // Uses the same staleness rule as tryCache, here applied to OVideoData: an empty list or a
        // passed sTime plus ttl means not fresh.
        return !((videoData.getData() == null) || (videoData.getData().size() == 0)
                || ((videoData.getSTime() + videoData.getTtl()) * 1000L < System.currentTimeMillis()));
    }


    public static void startPreload() {
        if (preloader != null) {
            preloader.load();
        }
    }

    public static OVideoData takePreloaded() {
        if (preloader == null) {
            return null;
        }

        OVideoData data = (OVideoData) preloader.consume();
        // One-shot: later calls return null, and startPreload then does nothing.
        preloader = null;

        return data;
    }
}
