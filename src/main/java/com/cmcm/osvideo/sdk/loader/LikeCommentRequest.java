/*
 * Reports a like or an unlike on one comment of a resource. getBody sends obj_type "comment", the
 * comment id, the resource id and op_type, signed by CommentLoader.toQueryString.
 * parseNetworkResponse succeeds with true only on a 2xx reply whose "code" reads as "0". Every
 * other reply, and any parse exception, becomes an error. setParams must be called before the
 * request is queued.
 */
package com.cmcm.osvideo.sdk.loader;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

final class LikeCommentRequest extends ORequest<Boolean> {

    private String country;
    private String objId;
    private String resId;
    private boolean isLike;

    public LikeCommentRequest() {
        // GET or POST, decided by whether a body is present
        super(Method.DEPRECATED_GET_OR_POST, "https://comment-api.example/like/report?", null);
    }

    public void setParams(String country, String objId, String resId, boolean isLike) {
        this.country = country;
        this.objId = objId;
        this.resId = resId;
        this.isLike = isLike;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        Response<Boolean> result = null;
        if (response.statusCode >= 200 && response.statusCode <= 299) {
            String jsonString = new String(response.data);
            if (TextUtils.isEmpty(jsonString)) {
                result = Response.error(new VolleyError("Error parsing result, jsonString is empty"));
            } else {
                try {
                    JSONObject object = new JSONObject(jsonString);
                    // optString also converts a number, so both 0 and "0" match; a missing code
                    // gives "".
                    String code = object.optString("code");

                    if ("0".equals(code)) {
                        result = Response.success(true, null);
                    } else {
                        // This error carries a null VolleyError, so the listener gets no message.
                        result = Response.error(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = Response.error(null);
                }
            }
        } else {
            result = Response.error(new VolleyError("Error while request, statusCode " + response.statusCode));
        }
        return result;
    }

    @Override
    public byte[] getBody() {
        HashMap<String, String> params = CommentLoader.buildCommonParams(country);
        params.put("obj_type", "comment");
        params.put("obj_id", objId);
        params.put("resid", resId);
        // A like sends op_type "1"; an unlike sends "2".
        params.put("op_type", isLike ? "1" : "2");

        String queryRequest = CommentLoader.toQueryString(params);
        // Encodes with the platform's default charset.
        return queryRequest.getBytes();
    }

    @Override
    public byte[] getPostBody() {
        // Volley sends getPostBody for this method, so it returns the same signed body.
        return getBody();
    }

}
