/*
 * Builds JSON report events and sends them through a single network thread. Each event carries an
 * "act" code, the scenario and an event time in seconds. List impressions are queued in
 * pendingEvents, while every other event calls flushReports, which drains that queue and posts a
 * ReportFlushTask, so queued impressions travel with the next event sent. Three id lists suppress
 * repeated impressions, content events and scenario events for the life of the process.
 * reportDwellAndCompleteness skips the queue and sends directly through ReportSendTask.
 */
package com.cmcm.osvideo.sdk.report;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.utilities.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public final class V3Reporter {

    /**
     * Every access synchronizes on this list; flushReports copies it and clears it.
     */
    private static final List<JSONObject> pendingEvents = new ArrayList<JSONObject>();

    /**
     * These lists are never cleared, so each id or scenario is reported at most once per process,
     * and contains() is a linear scan.
     */
    private static final List<String> reportedIds = new ArrayList<String>();
    private static final List<String> reportedContentIds = new ArrayList<String>();
    private static final List<String> reportedScenarios = new ArrayList<String>();
    /**
     * Both values are read by the send tasks when they run, not when an event is built.
     */
    public static boolean debugMode = false;

    public static String reportUrl = "http://cr.m.newsreport.example/news/report?";

    public static void reportListDwell(String scenario, String caller, long dwellTime) {

        Logger2.logDebug("V3Report", "reportListDwell scenario:" + scenario + " dwell:" + dwellTime);

        JSONObject json = new JSONObject();
        try {
            json.put("act", "3");
            json.put("scenario", scenario);
            json.put("dwelltime", String.valueOf(dwellTime));
            // Milliseconds divided by 1000 truncates, so 12,999 ms becomes "12"; the value is
            // stored as a string.
            json.put("eventtime", String.valueOf(System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            // do nothing
        }
        // The dwell event goes out together with any list impressions still queued.
        flushReports(caller, json, null);
    }

    public static void reportList(String scenario, String caller, List<Reportable> list,
                                  long servertime,JSONObject refer,
                                  boolean flush) {
        // An empty list returns before the flush check, so nothing is sent even when flush is
        // true.
        if (list.isEmpty()) {
            return;
        }
        for (Reportable reportable : list) {
            // An id already seen is skipped, so calling again with the same list queues nothing
            // new.
            if (!reportedIds.contains(reportable.getReportId())) {
                reportedIds.add(reportable.getReportId());
                JSONObject json = buildReportJson(scenario, "1", reportable);
                try {
                    json.put("servertime",""+servertime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                synchronized (pendingEvents) {
                    pendingEvents.add(json);
                }
            }
        }
        // With flush false the events stay queued until any later call flushes them.
        if (flush) {
            flushReports(caller, null, null);
        }
    }

    public static void reportContent(String scenario, String caller, Reportable content) {

        // The play stat is sent on every call, even for content that was already reported.
        VideoStatsReporter.reportVideoPlay(
                AppUtils.getLocation(scenario, null), content);

        // Repeated content still triggers a flush of the queue but adds no new act "2" event.
        if (reportedContentIds.contains(content.getReportId())) {
            flushReports(caller, null, null);
        } else {
            reportedContentIds.add(content.getReportId());
            JSONObject json = buildReportJson(scenario, "2", content);
            flushReports(caller, json, null);
        }
    }

    /**
     * act "6". count is 1 or -1 when called from ContentViewHolder.
     */
    public static void reportVideoList(String scenario, String caller, OVideo video, int count,int fromList) {
        JSONObject json = buildReportJson(scenario, "6", video);
        try {
            json.put("count", count);
            json.put("fromList", fromList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        flushReports(caller, json, null);
    }

    public static void reportVideoDislike(String scenario, String caller,
                                          OVideo video, JSONObject reason) {

        JSONObject json = buildReportJson(scenario, "7", video);
        try {
            json.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is the only event sent with a callback, so only a dislike report ends in a toast.
        flushReports(caller, json, new ReportCallback());
    }

    public static void reportVideoAction(String scenario, String caller, OVideo video) {
        JSONObject json = buildReportJson(scenario, "8", video);
        flushReports(caller, json, null);
    }

    public static void reportScenarioOnce(String scenario, String caller) {
        // Each scenario is sent once per process, however many times pages are hidden.
        if (!reportedScenarios.contains(scenario)) {
            reportedScenarios.add(scenario);
            JSONObject json = new JSONObject();
            try {
                json.put("act", "10");
                json.put("scenario", scenario);
                json.put("eventtime", String.valueOf(System.currentTimeMillis() / 1000));
            } catch (Exception e) {
                // do nothing
            }
            flushReports(caller, json, null);
        }
    }


    public static void reportDwellAndCompleteness(String caller, Reportable reportData,
                                                  int dwelltime,int completeness,String scenario) {

        // Both events describe the same content and are sent directly, leaving pendingEvents
        // untouched.
        JSONObject dwellObj = buildReportJson(scenario, "4", reportData);
        try {
            dwellObj.put("dwelltime", dwelltime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject completeObj = buildReportJson(scenario, "5", reportData);
        try {
            completeObj.put("completeness", completeness);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(dwellObj);
        jsonArray.put(completeObj);

        String data = null;
        if (jsonArray.length() > 0) {
            try {
                data = URLEncoder.encode(jsonArray.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                //ignore
            }
            Logger2.logDebug("V3Report", "report jsonArray:" + jsonArray);
        }
        if(data!=null) {
            // The caller string fills ReportSendTask's scenario slot and becomes upack, and no
            // callback is given.
            ThreadUtils.post(ThreadUtils.THREAD_NET, new ReportSendTask(caller, null, data));
        }

    }

    public static void reportVideoShare(String scenario, String caller, OVideo video, String shareType) {
        Logger2.logDebug("V3Report", "reportVideoShare shareType:" + shareType);

        JSONObject json = buildReportJson(scenario, "9", video);
        try {
            json.put("sharetype", shareType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        flushReports(caller, json, null);
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Null ctype, display and cpack become empty strings, and a missing refer id becomes an empty
     * "refer" instead of a nested object. An exception stops filling fields, and the partly filled
     * object is still returned.
     */
    private static JSONObject buildReportJson(String scenario, String act, Reportable reportData) {
        JSONObject json = new JSONObject();
        try {
            json.put("act", act);
            json.put("scenario", scenario);
            json.put("contentid", reportData.getReportId());
            json.put("ctype", nullToEmpty(reportData.getReportCType()));
            json.put("display", nullToEmpty(reportData.getReportDisplay()));
            json.put("eventtime", String.valueOf(System.currentTimeMillis() / 1000));
            if (reportData.getReferId() != null) {
                JSONObject refJson = new JSONObject();
                refJson.put("type", "contentid");
                refJson.put("id", reportData.getReferId());
                json.put("refer", refJson);
            } else {
                json.put("refer", "");
            }
            json.put("cpack", nullToEmpty(reportData.getReportCPack()));
        } catch (Exception e) {
            // do nothing
        }
        return json;
    }

    // Sends all queued list events together with the optional extra event.
    private static void flushReports(String caller, JSONObject extra, ReportCallback callback) {

        // The queue is copied and cleared under the lock, so events added while a send is in
        // flight go out with the next flush, and the network thread never touches the shared list.
        ArrayList<JSONObject> jsonlist = null;
        synchronized (pendingEvents) {
            if (pendingEvents.size() > 0) {
                jsonlist = new ArrayList<JSONObject>(pendingEvents);
                pendingEvents.clear();
            }
        }
        // The task is posted even when both the list and extra are null; it then sends nothing.
        ThreadUtils.post(ThreadUtils.THREAD_NET, new ReportFlushTask(jsonlist, extra, caller, callback));
    }

    /**
     * Queued events come first and the extra event last, for example three queued events plus an
     * extra give a four-element array. An empty array returns null, and the caller skips the
     * request.
     */
    static String encodeReports(List<JSONObject> list, JSONObject extra){
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    jsonArray.put(i, list.get(i));
                } catch (JSONException e) {
                    //ignore
                }
            }
        }
        if (extra != null) {
            try {
                // Putting at index length() appends the extra event after the queued ones.
                jsonArray.put(jsonArray.length(), extra);
            } catch (JSONException e) {
                //ignore
            }
        }
        String data = null;
        if (jsonArray.length() > 0) {
            Logger2.logDebug("V3Report", "report jsonArray:" + jsonArray);
            try {
                data = URLEncoder.encode(jsonArray.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                //ignore
            }
        }
        return data;
    }
}
