package com.cmcm.osvideo.sdk.loader;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.utilities.RequestManager;

/**
 *
 * Runs a request according to its request type
 */
final class RequestTask implements Runnable {

    private ORequest request;

    RequestTask(ORequest request) {
        this.request = request;
    }

    /**
     *
     * Tries the cache and/or sends the request to the network, depending on the request type
     */
    @Override
    public void run() {
        switch (request.getRequestType()){

            case TYPE_ALWAYS_REQUEST_NET_WORK:

                // Cached data, if any, is delivered and the request still goes to the network, so
                // the listener may get onSuccess twice.
                VideoPreloader.tryCache(request);
                break;

            case TYPE_INIT:

                // Goes to the network only on a cache miss.
                if (VideoPreloader.tryCache(request)) {
                    return;
                }
                break;

            case TYPE_PRELOAD:
            case TYPE_PULL_NEW:
            case TYPE_PULL_MORE:
            case TYPE_NO_CACHE:
                break;
            default:
                // Unknown request types are dropped without running.
                return;
        }
        RequestManager.getRequestQueue(VideoSDKManager.getApplication()).add(request);
    }
}
