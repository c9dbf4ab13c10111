package com.cmcm.osvideo.sdk.report;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.utilities.NetworkResult;

import java.io.UnsupportedEncodingException;

final class ReportRequest extends Request<Boolean> {

        private ReportCallback callback;
        private String body;

        public ReportRequest(String url, ReportCallback callback, String body) {
            // Method -1 is Volley's deprecated GET_OR_POST, which sends a POST when a body is
            // present.
            super(-1, url, null);
            this.callback = callback;
            this.body = body;
        }

        @Override
        public byte[] l() {
            // The body is sent as UTF-8 bytes. With no body, or if encoding fails, the superclass
            // result is used.
            if (body != null) {
                try {
                    return body.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return super.l();
        }

        @Override
        public byte[] i() {
            // Returns the same bytes as l().
            return l();
        }

        @Override
        protected NetworkResult<Boolean> a(OSPlayer response) {
            // Any 2xx status counts as success; every other code becomes a VolleyError.
            if (response.statusCode >= 200 && response.statusCode <= 299) {
                return NetworkResult.success(true, null);
            } else {
                return NetworkResult.failure(new VolleyError(
                        "statusCode = " + response.statusCode));
            }
        }

        @Override
        protected void a(Boolean success) {
            if (callback != null) {
                callback.onResult(success);
            }
        }

        @Override
        public void b(VolleyError error) {
            // Errors also report false, so a toast shows for failures as well as successes.
            super.b(error);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
