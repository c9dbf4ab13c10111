/*
 * Builds and parses the request that fetches a list of comments for one resource, either the hot
 * list or the regular list depending on the constructor flag. Callers must call setParams before
 * the request is queued, because getBody reads those fields when the body is built. getBody adds
 * the shared parameters from CommentLoader, then the resource id, the limit and the optional
 * last_cid and last_st values, and signs the result with CommentLoader.toQueryString.
 * parseNetworkResponse hands the JSON reply to CommentResponse.parse and returns its comment list.
 */
package com.cmcm.osvideo.sdk.loader;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.loader.bean.Comment;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

final class CommentListRequest extends ORequest<List<Comment>> {
    private String country;
    private String resId;
    private int limit;
    /**
     * Both are optional: an empty or null value leaves its parameter out of the body.
     */
    private String lastCid;
    private String lastSt;

    public CommentListRequest(boolean isHotComment) {
        // GET or POST, decided by whether a body is present
        super(Method.DEPRECATED_GET_OR_POST, "https://comment-api.example" + (isHotComment ? "/comment/hot?" : "/comment/get?"), null);
    }

    public void setParams(String country, String resId, int limit, String lastCid, String lastSt) {
        this.country = country;
        this.resId = resId;
        this.limit = limit;
        this.lastCid = lastCid;
        this.lastSt = lastSt;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The shared map holds a timestamp in seconds, so the body and its signature are rebuilt
        // on every call.
        HashMap<String, String> params = CommentLoader.buildCommonParams(country);
        params.put("resid", resId);
        params.put("limit", "" + limit);

        if (!TextUtils.isEmpty(lastCid)) {
            params.put("last_cid", lastCid);
        }
        if (!TextUtils.isEmpty(lastSt)) {
            params.put("last_st", lastSt);
        }

        // The signature covers only the keys present at this point, so every parameter must be put
        // before this call.
        String queryRequest = CommentLoader.toQueryString(params);

        if (queryRequest != null) {
            try {
                // Every Java platform must support UTF-8, so the catch below is not expected to
                // run.
                return queryRequest.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // toQueryString never returns null, so this line is reached only when the encoding throws.
        return super.getBody();
    }

    @Override
    public byte[] getPostBody() throws AuthFailureError {
        // Volley sends getPostBody for DEPRECATED_GET_OR_POST, so this returns the same signed
        // body as getBody.
        return getBody();
    }

    @Override
    protected Response<List<Comment>> parseNetworkResponse(NetworkResponse response) {
        Response<List<Comment>> result = null;
        // Only 2xx statuses are parsed; a 304 or a 500, for example, becomes an error that carries
        // the status code.
        if (response.statusCode >= 200 && response.statusCode <= 299) {
            // Decodes with the platform's default charset.
            String jsonString = new String(response.data);
            if (TextUtils.isEmpty(jsonString)) {
                result = Response.error(new VolleyError("Error parsing result, jsonString is empty"));
            } else {
                CommentResponse parsed = CommentResponse.parse(jsonString);

                // A missing "code" parses as 0, so a reply that has only a "data" array also
                // counts as success.
                if (parsed != null && parsed.code == 0) {
                    result = Response.success(parsed.comments, null);
                } else {
                    // Returns at once. The message carries the server code, for example "Server
                    // code != 0 3", or "null" when the reply could not be parsed.
                    return Response.error(new VolleyError("Server code != 0 " + (parsed == null ? "null" :
                            parsed.code)));
                }
            }
        } else {
            result = Response.error(new VolleyError("Error while request, statusCode " + response.statusCode));
        }
        return result;
    }
}
