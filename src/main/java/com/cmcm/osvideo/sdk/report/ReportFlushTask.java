/*
 * Runs on the network thread and sends the queued events together with one optional extra event.
 * V3Reporter.encodeReports joins them into one URL-encoded JSON array, and this task wraps it in a
 * form body of upack, data and the common request parameters, then adds a ReportRequest to the
 * Volley queue. When encodeReports returns null because there is nothing to send, no request is
 * made and the callback is never called.
 */
package com.cmcm.osvideo.sdk.report;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.utilities.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

final class ReportFlushTask implements Runnable {

        private List jsonList;
        private JSONObject extraJson;
        private ReportCallback callback;
        private String scenario;

        ReportFlushTask(List jsonList, JSONObject extraJson, String scenario,
                               ReportCallback callback) {
            this.jsonList = jsonList;
            this.extraJson = extraJson;
            this.scenario = scenario;
            this.callback = callback;
        }

        @Override
        public void run() {
            String data = V3Reporter.encodeReports(jsonList, extraJson);
            if (data != null) {
                String upack = "";
                try {
                    // A null scenario, or an encoding failure, leaves upack empty; V3Reporter
                    // passes its caller string in this slot.
                    upack = scenario == null ? "" : URLEncoder.encode(scenario, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    //ignore
                }
                // The endpoint is chosen when the task runs, so debugMode and reportUrl changes
                // apply to tasks already queued.
                String url = V3Reporter.debugMode ? "http://test.cr.m.newsreport.example/news/report?" :
                        V3Reporter.reportUrl;
                StringBuilder body = new StringBuilder();
                // data is already URL-encoded by encodeReports and is appended without further
                // encoding.
                body.append("upack=")
                        .append(upack)
                        .append("&data=")
                        .append(data)
                        .append(ORequest.getCommonParams());
                RequestManager
                        .getRequestQueue(VideoSDKManager.getApplication())
                        .add(new ReportRequest(url, callback, body.toString()));
            }
        }
}
