/*
 * Fetches discovery data with Volley. A status outside 200..299, an empty body, a null parse or a
 * nonzero ret is an error. A good reply is cached. An error on an initial or network-first load is
 * answered from that cache, on the UI thread.
 */
package com.cmcm.osvideo.sdk.loader.bean;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.FileCache;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

/**
 * Discovery tab request (album, publisher and category cards). Each answer replaces the cached
 * one, which stands in when an initial load fails.
 */
public final class ODiscoveryRequest extends ORequest<ODiscoveryData> {

    public ODiscoveryRequest(final String requestUrl, final String cacheKey,
                             final RequestType requestType) {
        super(Method.DEPRECATED_GET_OR_POST, requestUrl, null);
        setRequestType(requestType);
        // The url field holds the cache key, and both the FileCache put and get use it.
        this.url = cacheKey;
    }

    @Override
    protected Response<ODiscoveryData> parseNetworkResponse(NetworkResponse response) {
        if (response.statusCode < 200 || response.statusCode > 299) {
            return Response.error(new VolleyError(
                    "Error while request, statusCode " + response.statusCode));
        }
        String jsonString = new String(response.data);
        if (TextUtils.isEmpty(jsonString)) {
            return Response.error(new VolleyError("Error parsing result, jsonString is empty"));
        }
        ODiscoveryData data = ODiscoveryData.parse(jsonString);
        if (data == null || data.getRet() != 0) {
            return Response.error(new VolleyError("Server data msg "
                    + (data == null ? "result is NULL" : data.getMsg())));
        }
        // The reply is cached before it is delivered, so a later failing load can fall back to it.
        FileCache.getInstance().put(url, data);
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverError(final VolleyError error) {
        // Only TYPE_INIT and TYPE_ALWAYS_REQUEST_NET_WORK look in the cache. Other types, or a
        // missing entry or one of another class, take the normal error path.
        final Object object = (requestType == RequestType.TYPE_INIT
                || requestType == RequestType.TYPE_ALWAYS_REQUEST_NET_WORK)
                ? FileCache.getInstance().get(url) : null;
        if (object instanceof ODiscoveryData) {
            ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the task runs, so one cleared in the meantime, as
                    // DiscoveryPresenter.pause does, gets nothing.
                    Callback<ODiscoveryData> listener = ODiscoveryRequest.this.listener;
                    if (listener != null) {
                        listener.onSuccess(ODiscoveryRequest.this, (ODiscoveryData) object);
                    }
                }
            });
            return;
        }
        super.deliverError(error);
    }
}
