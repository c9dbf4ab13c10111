/*
 * Parses a video-list JSON response into OVideoData using the channel id and source set on the
 * request, and rejects non-2xx statuses, empty bodies, malformed JSON and a nonzero ret. It then
 * updates the FileCache entry for this request's cache key according to the request type. For
 * initial loads with no channel or tag and fewer than 10 items, the response is merged into the
 * cached list without duplicates and that list is returned. Failures of initial loads deliver the
 * cached list as a success when one exists. The setters take effect only if called before
 * parseNetworkResponse runs.
 */
package com.cmcm.osvideo.sdk.loader;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cmcm.osvideo.sdk.loader.bean.OVideoData;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.util.ArrayList;

import org.json.JSONException;

public final class VideoListRequest extends ORequest<OVideoData> {
  /**
   * channelId and source are passed to the parser; channelId and tag together decide whether an
   * initial load merges or replaces.
   */
  private String channelId = null;
  private String tag = null;
  private String source = null;

  VideoListRequest(final String requestUrl, final String cacheKey,
      final ORequest.RequestType requestType) {
    super(Method.DEPRECATED_GET_OR_POST, requestUrl, null);
    setShouldCache(true);
    this.setRequestType(requestType);
    // The url field is set to cacheKey after the superclass gets the request URL, so all FileCache
    // calls use the cache key.
    this.url = cacheKey;
  }

  public void setChannelId(final String channelId) {
    this.channelId = channelId;
  }

  public void setTag(final String tag) {
    this.tag = tag;
  }

  public void setSource(final String source) {
    this.source = source;
  }

  @Override
  protected Response<OVideoData> parseNetworkResponse(NetworkResponse response) {
    Response<OVideoData> result;
    // Any status outside 200–299 becomes an error response, which Volley hands to deliverError.
    if (response.statusCode < 200 || response.statusCode > 299) {
      result = Response.error(
          new VolleyError("Error while request, statusCode " + response.statusCode));
      return result;
    }

    OVideoData data;
    String jsonString = new String(response.data);
    if (TextUtils.isEmpty(jsonString)) {
      result = Response.error(new VolleyError(
          "Error parsing result, jsonString is empty"));
      return result;
    }
    try {
      data = OVideoData.parse(jsonString, channelId, source);
      // A parse that returns null, or a ret other than 0, fails with the server msg when
      // available.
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
      // Reset clears the cache only with at least 10 items; reset 1 with count 3 keeps the old
      // list for merging.
      FileCache.getInstance().remove(url);
    }

    OVideoData old;
    // resultData starts as the parsed response and is swapped for the cached list only in the
    // merging branch.
    OVideoData resultData = data;
    switch (getRequestType()) {
      case TYPE_PULL_NEW:
        old = (OVideoData) FileCache.getInstance().get(url);
        if (old == null) {
          old = new OVideoData();
        }
        // The cached entry may hold no list, so an empty one is created before any addAll to avoid
        // a null dereference.
        if (old.getData() == null) {
          old.setVideoList(new ArrayList<>());
        }
        if (data.getCount() > 0) {
          // New items go in front: cached [a,b] and new [x] become [x,a,b], and metadata is taken
          // from the response.
          old.getData().addAll(0, data.getData());
          old.setSTime(data.getSTime());
          old.setTtl(data.getTtl());
          old.setUPack(data.getUPack());
          FileCache.getInstance().put(url, old);
        }
        break;
      case TYPE_ALWAYS_REQUEST_NET_WORK:
      case TYPE_INIT:
        // A short unfiltered result is merged into the cached list, which is then delivered
        if (TextUtils.isEmpty(channelId) && TextUtils.isEmpty(tag) && data.getCount() < 10) {
          old = (OVideoData) FileCache.getInstance().get(url);
          if (old == null) {
            old = new OVideoData();
          }
          if (old.getData() == null) {
            old.setVideoList(new ArrayList<>());
          }
          if (data.getCount() > 0) {
            // Metadata and the cache write happen only when addWithDuplicateCheck returns true, so
            // a batch it rejects leaves the stored entry untouched.
            if (old.addWithDuplicateCheck(data.getData())) {
              old.setSTime(data.getSTime());
              old.setTtl(data.getTtl());
              old.setUPack(data.getUPack());
              FileCache.getInstance().put(url, old);
            }
          }
          // The cached list is returned even when nothing was added; with count 0 the listener
          // gets the existing cache, or a new OVideoData if there was none.
          resultData = old;
        } else {
          // With a channel or tag set, or 10 or more items, for example count 12, the response
          // replaces the cached entry, but only if it holds items.
          if (data.getCount() > 0) {
            FileCache.getInstance().put(url, data);
          }
        }
        break;
      case TYPE_PULL_MORE:
        old = (OVideoData) FileCache.getInstance().get(url);
        if (old == null) {
          old = new OVideoData();
        }
        if (old.getData() == null) {
          old.setVideoList(new ArrayList<>());
        }
        // Older items are appended after the cached list, and the entry is rewritten even for an
        // empty page.
        old.getData().addAll(data.getData());
        FileCache.getInstance().put(url, old);
        break;
      case TYPE_PRELOAD:
        // Preload always overwrites, empty or not.
        FileCache.getInstance().put(url, data);
        break;
      default:
        break;
    }

    result = Response.success(resultData,
        HttpHeaderParser.parseCacheHeaders(response));
    return result;
  }

  @Override
  public void deliverError(final VolleyError error) {
    final Object object;
    // Initial loads fall back to cached data when the request fails
    if (requestType == RequestType.TYPE_INIT ||
        requestType == RequestType.TYPE_ALWAYS_REQUEST_NET_WORK) {
      // Only initial loads fall back to a cached OVideoData; other types report the error.
      object = FileCache.getInstance().get(url);
      if (null != object && object instanceof OVideoData) {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
          @Override
          public void run() {
            // The listener is re-read on the UI thread and skipped if it is null then.
            Callback<OVideoData> listener = VideoListRequest.this.listener;
            if (null != listener) {
              listener.onSuccess(VideoListRequest.this, (OVideoData) object);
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
          Callback<OVideoData> listener = VideoListRequest.this.listener;
          if (listener != null) {
            listener.onError(VideoListRequest.this, error);
          }
        }
      });
    }
  }
}
