package com.cmcm.osvideo.sdk.userlog.kinfoc;

import com.cmcm.osvideo.sdk.userlog.kinfoc.base.Consumer;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.DispatcherBuilder;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.InfocServerControllerBase;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.ServerRequest;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.StatusCallback;

/**
 * Sends, on its own worker thread, the events that earlier runs left queued, trying each request
 * up to its retry count, and tells the request's callback whether all of them reached the server.
 */
public final class InfocServerController extends InfocServerControllerBase {

    public InfocServerController() {
        requestQueue = new DispatcherBuilder<ServerRequest>().setConsumer(new Consumer<ServerRequest>() {
            @Override
            public void accept(ServerRequest request) {
                boolean sent = ReportManager.getInstance().flush();
                // A retry count of 2 allows at most 3 flushes; each flush resends only files still
                // queued.
                while (!sent && request.retryCount > 0) {
                    request.retryCount--;
                    sent = ReportManager.getInstance().flush();
                }
                // The callback gets the last attempt's result, on the worker thread.
                request.callback.onStateChanged(sent);
            }
        }).build();
    }

    @Override
    public void submitRequest(StatusCallback callback) {
        // Retry count 0: one flush per request.
        requestQueue.enqueue(new ServerRequest(this, 0, callback));
    }
}
