/*
 * Fetches a single video: it reads ret and the first element of the data array from the JSON
 * response and stores that video in FileCache under the cache key. When the response has no video,
 * the cached one is returned instead, and with neither the request fails. In deliverError, a
 * cached OVideo is posted to the UI thread as a success for any request type, and the error is
 * posted only when the cache has none.
 */
package com.cmcm.osvideo.sdk.loader;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoRequest extends ORequest<OVideo> {
  public VideoRequest(final String requestUrl, final String cacheKey,
      final ORequest.RequestType requestType) {
    super(Method.DEPRECATED_GET_OR_POST, requestUrl, null);
    setShouldCache(true);
    // url is set to cacheKey, so FileCache reads and writes use the key rather than the request
    // URL.
    this.url = cacheKey;
    this.setRequestType(requestType);
  }

  @Override
  protected Response<OVideo> parseNetworkResponse(NetworkResponse response) {
    Response<OVideo> result;
    // Statuses outside 200–299 fail at once and go to deliverError.
    if (response.statusCode < 200 || response.statusCode > 299) {
      result = Response.error(
          new VolleyError("Error while request, statusCode " + response.statusCode));
      return result;
    }

    OVideo dataResponse;
    String jsonString = new String(response.data);
    if (TextUtils.isEmpty(jsonString)) {
      result = Response.error(new VolleyError(
          "Error parsing result, jsonString is empty"));
      return result;
    }

    try {
      JSONObject json = new JSONObject(jsonString);
      // A missing ret defaults to -1, so a response without it is treated as a server error.
      int rtnValue = json.optInt("ret", -1);
      if (rtnValue != 0) {
        result = Response.error(new VolleyError(
            "Server data ret:" + rtnValue
                + " msg:%s" + json.optString("msg")));
        return result;
      }

      JSONArray array = json.optJSONArray("data");
      OVideo video;
      // Only the first element of data is parsed; a missing or empty array leaves video null.
      if (null != array && array.length() > 0) {
        video = OVideo.parse(array.getJSONObject(0), null, null);
      } else {
        video = null;
      }
      // Without a video in the response, fall back to the cached one
      if (null != video) {
        // A parsed video replaces the cached one before it is returned.
        FileCache.getInstance().put(url, video);
        dataResponse = video;
      } else {
        Object object = FileCache.getInstance().get(url);
        // instanceof is false for null, so a missing cache entry also leads to the error below.
        if (object instanceof OVideo) {
          dataResponse = (OVideo) object;
        } else {
          dataResponse = null;
        }
      }

    } catch (JSONException e) {
      result = Response.error(new VolleyError(e));
      return result;
    }

    if (null != dataResponse) {
      result = Response.success(dataResponse,
          HttpHeaderParser.parseCacheHeaders(response));
    } else {
      // With neither a parsed nor a cached video, an error response is returned, and deliverError
      // then finds the same empty cache.
      result = Response.error(new VolleyError("data is null"));
    }
    return result;
  }

  @Override
  public void deliverError(final VolleyError error) {
    final Object object;

    // Deliver the cached video instead of the error when there is one
    object = FileCache.getInstance().get(url);
    // Unlike the list requests, this fallback applies to every request type, so a cached video
    // turns any failure into onSuccess.
    if (null != object && object instanceof OVideo) {
      if (listener != null) {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
          @Override
          public void run() {
            Callback<OVideo> listener = VideoRequest.this.listener;
            if (listener != null) {
              listener.onSuccess(VideoRequest.this, (OVideo) object);
            }
          }
        });
      }
    } else {
      // The error is posted only when a listener exists, and it is checked again when the runnable
      // runs.
      if (listener != null) {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
          @Override
          public void run() {
            Callback<OVideo> listener = VideoRequest.this.listener;
            if (listener != null) {
              listener.onError(VideoRequest.this, error);
            }
          }
        });
      }
    }
  }
}
