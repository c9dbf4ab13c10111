/*
 * Fetches the followed publishers with Volley. A status outside 200..299, an empty body, a JSON
 * error, a null parse or a nonzero ret is an error, which goes to ORequest's deliverError.
 */
package com.cmcm.osvideo.sdk.loader.bean;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cmcm.osvideo.sdk.loader.FileCache;
import com.cmcm.osvideo.sdk.loader.ORequest;

import org.json.JSONException;

/**
 * Publishers the user follows, for the top follow bar. Each answer is stored under the cache key,
 * where FollowManager reads it back.
 */
public final class TopPublisherRequest extends ORequest<TopPublisherData> {

    public TopPublisherRequest(final String requestUrl, final String cacheKey,
                               final RequestType requestType) {
        super(Method.DEPRECATED_GET_OR_POST, requestUrl, null);
        setRequestType(requestType);
        // The url field holds the cache key under which each good reply is stored.
        this.url = cacheKey;
    }

    @Override
    protected Response<TopPublisherData> parseNetworkResponse(NetworkResponse response) {
        if (response.statusCode < 200 || response.statusCode > 299) {
            return Response.error(new VolleyError(
                    "Error while request, statusCode " + response.statusCode));
        }
        String jsonString = new String(response.data);
        if (TextUtils.isEmpty(jsonString)) {
            return Response.error(new VolleyError("Error parsing result, jsonString is empty"));
        }
        TopPublisherData data;
        try {
            // A JSON syntax error becomes a VolleyError that wraps the exception, instead of
            // escaping the parser.
            data = TopPublisherData.parse(jsonString);
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
        // A reply whose ret is not 0 is an error, and its message carries the server's msg.
        if (data == null || data.getRet() != 0) {
            return Response.error(new VolleyError("Server data msg "
                    + (data == null ? "result is NULL" : data.getMsg())));
        }
        // Only a reply that passed every check is cached, so a rejected one never overwrites the
        // stored list.
        FileCache.getInstance().put(url, data);
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
