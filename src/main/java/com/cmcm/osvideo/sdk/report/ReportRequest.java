/*
 * A Volley request that sends a prebuilt form body and turns the HTTP status into a true or false
 * result for a ReportCallback. A 2xx status is a success, and any other status or transport error
 * reaches the callback as false. A null callback is allowed, and the result is then dropped.
 */
package com.cmcm.osvideo.sdk.report;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

final class ReportRequest extends Request<Boolean> {

        private ReportCallback callback;
        private String body;

        public ReportRequest(String url, ReportCallback callback, String body) {
            // Volley's deprecated GET_OR_POST sends a POST when a body is present.
            super(Method.DEPRECATED_GET_OR_POST, url, null);
            this.callback = callback;
            this.body = body;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // A null body, or a failure to encode it, falls back to Volley's default body.
            if (body != null) {
                try {
                    return body.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return super.getBody();
        }

        @Override
        public byte[] getPostBody() throws AuthFailureError {
            // Returns the same bytes as getBody().
            return getBody();
        }

        @Override
        protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
            // Both ends are inclusive, so 200 through 299 count as success; the null cache entry
            // means the response is never cached.
            if (response.statusCode >= 200 && response.statusCode <= 299) {
                return Response.success(true, null);
            } else {
                return Response.error(new VolleyError(
                        "statusCode = " + response.statusCode));
            }
        }

        @Override
        protected void deliverResponse(Boolean success) {
            if (callback != null) {
                callback.onResult(success);
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            // The callback hears false after Volley's own error handling has run.
            super.deliverError(error);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
