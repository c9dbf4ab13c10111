package com.cmcm.osvideo.feedback.activity;

import com.cmcm.osvideo.feedback.util.ReportResult;

/**
 * Receives the result of one feedback upload from LocalService, on its worker thread.
 */
public interface FeedbackCallback {
    /**
     * Runs off the main thread, so view updates must be posted back to it.
     */
    void onResult(ReportResult result);
}
