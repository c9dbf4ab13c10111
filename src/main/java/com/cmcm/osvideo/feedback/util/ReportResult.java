/*
 * Holds the server response of one upload and whether it took over 40000 ms from startTime; a
 * start 45000 ms before construction, for example, marks it slow.
 */
package com.cmcm.osvideo.feedback.util;

public final class ReportResult {
    public String response;
    private long elapsedMillis;
    private boolean slow = false;

    public final boolean isSlow() {
        return slow;
    }

    public ReportResult(String response, long startTime) {
        this.response = response;
        elapsedMillis = System.currentTimeMillis() - startTime;
        if (elapsedMillis > 40000) {
            slow = true;
        }
    }
}
