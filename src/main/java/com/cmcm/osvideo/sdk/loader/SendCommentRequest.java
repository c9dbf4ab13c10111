/*
 * Builds, and parses the reply to, the request that posts a new comment. The constructor turns off
 * caching and sets a retry policy with a 2500 ms timeout that rethrows on the first failure, so
 * Volley makes a single attempt. getBody builds the signed query through
 * CommentLoader.buildSendQuery and counts its calls. Only the first call returns that query; later
 * calls return super.getBody(). parseNetworkResponse returns the first comment of "data" when
 * "code" reads as "0". CommentLoader.sendComment calls getUrl and getBody directly rather than
 * queuing this request.
 */
package com.cmcm.osvideo.sdk.loader;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.loader.bean.Comment;
import com.cmcm.osvideo.sdk.utilities.Logger2;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

final class SendCommentRequest extends ORequest<Comment> {
    private String stoken;
    private String resId;
    private String content;
    private String rid;
    private String nanoTime;
    private String country;
    /**
     * Counts getBody calls over the request's lifetime and is never reset.
     */
    private int attempts = 0;

    public SendCommentRequest() {
        // GET or POST, decided by whether a body is present
        super(Method.DEPRECATED_GET_OR_POST, "https://comment-api.example/comment/pubx?", null);
        setShouldCache(false);
        // retry rethrows the error it receives, so the first timeout or failure ends the request.
        setRetryPolicy(new com.android.volley.RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 2500;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
    }

    public void setParams(String country, String stoken, String resId, String content, String rid, String nanoTime) {
        this.country = country;
        this.stoken = stoken;
        this.resId = resId;
        this.content = content;
        this.rid = rid;
        this.nanoTime = nanoTime;
    }

    @Override
    protected Response<Comment> parseNetworkResponse(NetworkResponse response) {
        Response<Comment> result = null;
        if (response.statusCode >= 200 && response.statusCode <= 299) {
            String jsonString = new String(response.data);
            if (TextUtils.isEmpty(jsonString)) {
                result = Response.error(new VolleyError("Error parsing result, jsonString is empty"));
            } else {
                try {
                    JSONObject object = new JSONObject(jsonString);
                    String code = object.optString("code");
                    if ("0".equals(code)) {
                        // Only the first element of "data" is used. An empty array throws, and the
                        // catch below turns that into an error.
                        Comment comment = Comment.parse(object.getJSONArray("data").getJSONObject(0));
                        result = Response.success(comment, null);
                    } else {
                        // Any code other than "0", or a missing code, gives an error with a null
                        // VolleyError.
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
    public byte[] getBody() throws AuthFailureError {
        // The query is built, with a fresh timestamp, before the call is counted, so it is built
        // even on calls whose result is not used.
        String body = CommentLoader.buildSendQuery(country, stoken, resId, content, rid, nanoTime);

        attempts++;

        // Only the first call returns the built query. Later calls log a stack trace and return
        // super.getBody() instead.
        if (attempts > 1) {
            Logger2.logDebug("CommentLoader", "RequestComment retry:" +
                    Log.getStackTraceString(new Exception("send comment")));
            return super.getBody();

        } else {
            Logger2.logDebug("CommentLoader", "RequestSendComment");
        }

        if (body != null) {
            try {
                // UTF-8 is always supported, so the fallback below is reached only if this throws.
                return body.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


        return super.getBody();
    }

    @Override
    public byte[] getPostBody() throws AuthFailureError {
        // Volley sends getPostBody for this method, so each call also counts toward attempts.
        return getBody();
    }

}
