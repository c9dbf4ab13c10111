/*
 * Parses a hot-publisher JSON response into OHotPublisherData and rejects non-2xx statuses, empty
 * bodies, malformed JSON and a nonzero ret. Otherwise it updates the FileCache entry for this
 * request's cache key according to the request type and returns the freshly parsed data. Pull-new
 * puts the new items before the cached list, pull-more adds them after it, init and always-request
 * replace the entry when items arrived, and preload always replaces it. On failure, deliverError
 * posts either the cached data as a success or the error to the UI thread.
 */
package com.cmcm.osvideo.sdk.loader;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cmcm.osvideo.sdk.loader.bean.OHotPublisherData;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import org.json.JSONException;

public final class HotPublisherRequest extends ORequest<OHotPublisherData> {
  HotPublisherRequest(final String requestUrl, final String cacheKey,
      final ORequest.RequestType requestType) {
    super(Method.DEPRECATED_GET_OR_POST, requestUrl, null);
    setShouldCache(true);
    this.setRequestType(requestType);
    // The request URL goes to the superclass, and the url field is then set to cacheKey, so every
    // FileCache read, write and removal below uses the cache key.
    this.url = cacheKey;
  }

  @Override
  protected Response<OHotPublisherData> parseNetworkResponse(NetworkResponse response) {
    Response<OHotPublisherData> result;
    // Only 2xx statuses go on; for example 304 or 500 become an error response, which Volley hands
    // to deliverError.
    if (response.statusCode < 200 || response.statusCode > 299) {
      result = Response.error(
          new VolleyError("Error while request, statusCode " + response.statusCode));
      return result;
    }

    OHotPublisherData data;
    // new String(byte[]) decodes with the platform default charset.
    String jsonString = new String(response.data);
    if (TextUtils.isEmpty(jsonString)) {
      result = Response.error(new VolleyError(
          "Error parsing result, jsonString is empty"));
      return result;
    }
    try {
      data = OHotPublisherData.parse(jsonString);
      // A body that parses but yields null, or a ret other than 0, is treated as a failure whose
      // message carries the server msg when there is one.
      if (data == null || data.getRet() != 0) {
        result = Response.error(
            new VolleyError("Server data msg " + (data == null ? "result is NULL" : data.getMsg())));
        return result;
      }
    } catch (JSONException e) {
      result = Response.error(new VolleyError(e));
      return result;
    }

    // The server asks for a reset: drop the cached list
    if (data.getReset() == 1 && data.getCount() >= 10) {
      // A reset counts only when at least 10 items arrived: reset 1 with count 9 keeps the cache,
      // while count 10 empties it so the merges below start from a new OHotPublisherData.
      FileCache.getInstance().remove(url);
    }

    OHotPublisherData old;
    if (data != null) {
      switch (getRequestType()) {
        case TYPE_PULL_NEW:
          old = (OHotPublisherData) FileCache.getInstance().get(url);
          if (old == null) {
            old = new OHotPublisherData();
          }
          if (data.getCount() > 0) {
            // Prepending keeps the newest items first: cached [a,b] plus new [x,y] gives
            // [x,y,a,b], and the time, ttl and pack values then come from this response. An empty
            // pull-new leaves the cache unchanged.
            old.getData().addAll(0, data.getData());
            old.setSTime(data.getSTime());
            old.setTtl(data.getTtl());
            old.setUPack(data.getUPack());
            FileCache.getInstance().put(url, old);
          }
          break;
        case TYPE_ALWAYS_REQUEST_NET_WORK:
        case TYPE_INIT:
          if (data.getCount() > 0) {
            FileCache.getInstance().put(url, data);
          }
          break;
        case TYPE_PULL_MORE:
          old = (OHotPublisherData) FileCache.getInstance().get(url);
          if (old == null) {
            old = new OHotPublisherData();
          }
          // Items are added at the end and the entry is rewritten even when the response had no
          // items.
          old.getData().addAll(data.getData());
          FileCache.getInstance().put(url, old);
          break;
        case TYPE_PRELOAD:
          // Preload overwrites the entry even with an empty list.
          FileCache.getInstance().put(url, data);
          break;
        default:
          break;
      }
    }

    // For every type the listener gets the parsed response, not the merged cached list.
    result = Response.success(data,
        HttpHeaderParser.parseCacheHeaders(response));
    return result;
  }

  @Override
  public void deliverError(final VolleyError error) {
    final Object object;
    // Initial loads fall back to cached data when the request fails
    if (requestType == RequestType.TYPE_INIT ||
        requestType == RequestType.TYPE_ALWAYS_REQUEST_NET_WORK) {
      // Only initial loads fall back to the cache; other types, or an empty or mistyped cache
      // entry, reach onError.
      object = FileCache.getInstance().get(url);
      if (null != object && object instanceof OHotPublisherData) {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
          @Override
          public void run() {
            // The listener is read again when the runnable runs, so a listener that has become
            // null by then gets no call.
            Callback<OHotPublisherData> listener = HotPublisherRequest.this.listener;
            if (null != listener) {
              listener.onSuccess(HotPublisherRequest.this, (OHotPublisherData) object);
            }
          }
        });
        // Returning here keeps the error callback from being posted as well.
        return;
      }
    }

    if (listener != null) {
      ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
        @Override
        public void run() {
          Callback<OHotPublisherData> listener = HotPublisherRequest.this.listener;
          if (listener != null) {
            listener.onError(HotPublisherRequest.this, error);
          }
        }
      });
    }
  }
}
