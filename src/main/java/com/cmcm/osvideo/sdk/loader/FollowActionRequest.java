/*
 * Turns the reply to a follow or unfollow call into a FollowResponse. A non-2xx status or a
 * nonzero result code from the body becomes a VolleyError, and anything else is delivered as
 * success.
 */
package com.cmcm.osvideo.sdk.loader;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class FollowActionRequest extends ORequest<FollowResponse> {
    /**
     * The method and listener arguments are ignored. The super call always receives
     * DEPRECATED_GET_OR_POST and null.
     */
    FollowActionRequest(int method, String url, Response.ErrorListener listener) {
        super(Method.DEPRECATED_GET_OR_POST, url, null);
    }

    @Override
    protected final Response<FollowResponse> parseNetworkResponse(NetworkResponse response) {
        int statusCode = response.statusCode;
        // Any status outside 200..299, such as 304 or 500, fails before the body is read.
        if (statusCode < 200 || statusCode > 299) {
            return Response.error(new VolleyError("Error while request, statusCode " + response.statusCode));
        }

        String res = new String(response.data);
        FollowResponse followResponse = new FollowResponse(this, res);
        if (followResponse.resultCode == 0) {
            // Passing null means Volley gets no cache entry for this reply.
            return Response.success(followResponse, null);
        } else {
            VolleyError error = new VolleyError("msg");
            return Response.error(error);
        }
    }
}
