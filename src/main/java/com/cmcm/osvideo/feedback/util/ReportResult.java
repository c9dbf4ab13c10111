package com.cmcm.osvideo.feedback.util;

public final class ReportResult {
    public String url;
    private long elapsedMillis;
    private boolean slow = false;

    public final boolean isSlow() {
        return slow;
    }

    public ReportResult(String surl, long startTime) {
        url = surl;
        elapsedMillis = System.currentTimeMillis() - startTime;
        // An upload taking more than 40000 ms, counted from the start of onHandleIntent, is marked
        // slow.
        if (elapsedMillis > 40000) {
            slow = true;
        }
    }
}
