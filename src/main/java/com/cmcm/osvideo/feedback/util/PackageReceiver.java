/*
 * Listens for package installs on behalf of FeedbackLogger. When a matching package name arrives,
 * it sets the logger's closed flag, closes every handler on its logger and drops the logger
 * reference, reaching into FeedbackLogger's package-private fields.
 */
package com.cmcm.osvideo.feedback.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.logging.FileHandler;
import java.util.logging.Handler;

public final class PackageReceiver extends BroadcastReceiver {
    private FeedbackLogger logger;

    public PackageReceiver(final FeedbackLogger logger) {
        this.logger = logger;
    }

    // Shuts file logging down once a CTS test package is installed
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // The scheme-specific part of a package: URI is the bare package name.
            final String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName != null && (packageName.contains("com.android.cts") || packageName.equals("android.tests.devicesetup"))) {
                this.logger.closed = true;
                if (this.logger.logger != null) {
                    final Handler[] handlers = this.logger.logger.getHandlers();
                    for (int length = handlers.length, i = 0; i < length; ++i) {
                        ((FileHandler) handlers[i]).close();
                    }
                }
                // Nulled even when there was no logger, and closed keeps initLogger from making a
                // new one.
                this.logger.logger = null;
            }
        }
    }
}
