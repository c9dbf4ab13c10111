/*
 * Parses an album-list HTTP response into OAlbumData and keeps the FileCache entry for the
 * request's cache key in step with it. parseNetworkResponse rejects a bad status, an empty body or
 * a nonzero ret, then writes to the cache according to the request type. deliverError later reads
 * that same entry so it can answer a failed load from the cache. Both outcomes of deliverError
 * reach the listener through the UI thread.
 */
package com.cmcm.osvideo.sdk.loader;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cmcm.osvideo.sdk.loader.bean.OAlbumData;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.util.ArrayList;

public final class AlbumRequest extends ORequest<OAlbumData> {

    @Override
    protected final Response<OAlbumData> parseNetworkResponse(NetworkResponse response) {

        // Any status outside 200–299 fails the request before the body is read.
        if (response.statusCode < 200 || response.statusCode > 299) {
            return Response.error(new VolleyError(
                    "Error while request, statusCode " + response.statusCode));
        }
        // The bytes are decoded with the platform default charset.
        String jsonString = new String(response.data);
        if (TextUtils.isEmpty(jsonString)) {
            return Response.error(new VolleyError("Error parsing result, jsonString is empty"));
        }

        final OAlbumData data = OAlbumData.parse(jsonString);
        // A null parse result or a nonzero ret fails the request. The error text carries the
        // server's msg when the body parsed.
        if (data == null || data.getRet() != 0) {
            return Response.error(new VolleyError("Server data msg "
                    + (data == null ? "result is NULL" : data.getMsg())));
        }

        // A reset of 1 drops the cached entry first, so the PULL_NEW and PULL_MORE merges below
        // start from a fresh OAlbumData.
        if (data.getReset() == 1) {
            FileCache.getInstance().remove(url);
        }

        if (data != null) {
            // INIT, ALWAYS_REQUEST_NET_WORK and PRELOAD replace the cached entry with this page.
            // PULL_NEW prepends to it and PULL_MORE appends to it. Other types leave the cache
            // alone. The value returned is always the freshly parsed page, never the merged cache
            // entry.
            switch (getRequestType()) {
                case TYPE_ALWAYS_REQUEST_NET_WORK:
                case TYPE_INIT:
                    FileCache.getInstance().put(url, data);
                    break;
                case TYPE_PRELOAD:
                    FileCache.getInstance().put(url, data);
                    break;
                case TYPE_PULL_NEW:
                    OAlbumData oldData = (OAlbumData) FileCache.getInstance().get(url);
                    if (oldData == null) {
                        oldData = new OAlbumData();
                    }

                    if (oldData.getData() == null) {
                        oldData.setData(new ArrayList());
                    }

                    // 如果获取的数据大于0时，才合并数据到原数据集合中
                    if (data.getCount() > 0) {
                        // Adding at index 0 puts the new items ahead of the old ones: old [c, d]
                        // plus new [a, b] gives [a, b, c, d]. sTime, ttl and uPack are then taken
                        // from the newest page.
                        oldData.getData().addAll(0, data.getData());
                        oldData.setSTime(data.getSTime());
                        oldData.setTtl(data.getTtl());
                        oldData.setUPack(data.getUPack());
                        FileCache.getInstance().put(url, oldData);
                    }
                    break;
                case TYPE_PULL_MORE:
                    oldData = (OAlbumData) FileCache.getInstance().get(url);
                    if (oldData == null) {
                        oldData = new OAlbumData();
                    }


                    if (oldData.getData() == null) {
                        oldData.setData(new ArrayList());
                    }

                    // This branch has no count check. Old [a, b] plus new [c, d] gives [a, b, c,
                    // d], and the merged list is written back under the same key.
                    oldData.getData().addAll(data.getData());
                    FileCache.getInstance().put(url, oldData);
                    break;
                default:
                    break;
            }
        }
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }


    AlbumRequest(final String requestUrl, final String cacheKey,
                        final RequestType requestType) {
        super(Method.DEPRECATED_GET_OR_POST, requestUrl, null);
        setShouldCache(true);
        setRequestType(requestType);
        // The inherited url field is overwritten with the cache key, so every FileCache call in
        // this class reads and writes under that key.
        this.url = cacheKey;
    }

    @Override
    public final void deliverError(final VolleyError error) {
        // Only INIT and ALWAYS_REQUEST_NET_WORK fall back to the cache. A cached OAlbumData is
        // delivered through onSuccess, and the error never reaches the listener.
        if (requestType == RequestType.TYPE_INIT
                || requestType == RequestType.TYPE_ALWAYS_REQUEST_NET_WORK) {
            final Object object = FileCache.getInstance().get(this.url);
            if (object != null && object instanceof OAlbumData) {
                ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the runnable runs on the UI thread, so a
                        // listener cleared in the meantime gets no call.
                        Callback callback = AlbumRequest.this.listener;
                        if (callback != null) {
                            callback.onSuccess(AlbumRequest.this, object);
                        }
                    }
                });
                return;
            }
        }
        if (listener != null) {
            ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
                @Override
                public void run() {
                    Callback<OAlbumData> callback = AlbumRequest.this.listener;
                    if (callback != null) {
                        callback.onError(AlbumRequest.this, error);
                    }
                }
            });

        }
    }

}
