/*
 * Sends one event string that the caller has already encoded, straight to the report endpoint.
 * Unlike ReportFlushTask it does not drain the pending queue and always makes a request, even when
 * the string is empty. It builds the same upack, data and common-parameter form body and enqueues
 * a ReportRequest. V3Reporter passes its caller string as scenario and gives no callback, so the
 * result is not shown to the user.
 */
package com.cmcm.osvideo.sdk.report;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.utilities.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class ReportSendTask implements Runnable {

        private String scenario;
        private String jsonData;
        private ReportCallback callback;

        ReportSendTask(String scenario, ReportCallback callback, String jsonData) {
            this.scenario = scenario;
            this.callback = callback;
            this.jsonData = jsonData;
        }

        @Override
        public void run() {
            String upack = "";
            try {
                // A null scenario or an encoding failure leaves upack empty.
                upack = scenario == null ? "" : URLEncoder.encode(scenario, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // do nothing
            }
            String url = V3Reporter.debugMode ? "http://test.cr.m.newsreport.example/news/report?"
                    : V3Reporter.reportUrl;
            StringBuilder body = new StringBuilder();
            body.append("upack=")
                    .append(upack)
                    .append("&data=")
                    .append(jsonData)
                    .append(ORequest.getCommonParams());
            RequestManager
                    .getRequestQueue(VideoSDKManager.getApplication())
                    .add(new ReportRequest(url, callback, body.toString()));
        }
    }
