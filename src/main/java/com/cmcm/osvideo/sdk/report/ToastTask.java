/*
 * Shows a short toast on the SDK context saying the report was sent or failed, and is posted to
 * the UI thread by ReportCallback.
 */
package com.cmcm.osvideo.sdk.report;

import android.widget.Toast;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.videome.R;

final class ToastTask implements Runnable {

        private boolean success;

        /**
         * Only the success flag is kept; the callback argument is not stored.
         */
        ToastTask(ReportCallback reportCallback, boolean success) {
            this.success = success;
        }

        @Override
        public void run() {
            Toast.makeText(VideoSDKManager.getInstance().getContext(), success ? R.string.report_sent : R.string.report_failed,
                    Toast.LENGTH_SHORT).show();
        }
}
