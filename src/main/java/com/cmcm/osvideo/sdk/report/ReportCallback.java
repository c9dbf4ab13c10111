/*
 * Receives a report's outcome and posts a toast saying sent or failed to the UI thread.
 */
package com.cmcm.osvideo.sdk.report;

import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

public class ReportCallback {
        public void onResult(boolean ret) {
            ThreadUtils.post(ThreadUtils.THREAD_UI, new ToastTask(this, ret));
        }

        ReportCallback() {}
    }
