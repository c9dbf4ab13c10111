package com.cmcm.osvideo.sdk.report;

import android.support.design.widget.av;
import android.widget.Toast;

import com.cmcm.osvideo.sdk.VideoSDKManager;

/**
 * Shows the report result toast once ReportCallback posts it. The callback argument is not kept.
 */
final class ToastTask implements Runnable {

        private boolean success;

        ToastTask(ReportCallback reportCallback, boolean success) {
            this.success = success;
        }

        @Override
        public void run() {
            Toast.makeText(VideoSDKManager.getInstance().getContext(), success ? av.ao : av.an,
                    Toast.LENGTH_SHORT).show();
        }
}
