/*
 * Handles the install referrer broadcast: it URL-decodes the referrer, takes its utm_source value
 * as the channel, falls back to a default when that value is missing or not a number, and passes
 * the channel and decoded referrer to InstallTracker.
 */
package com.cmcm.osvideo.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.osvideo.sdk.utilities.InstallTracker;

import java.net.URLDecoder;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    public CampaignTrackingReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // Intents with another action or without a referrer extra are ignored, and initChannel is
        // not called for them.
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction()))
            return;
        if (referrer == null)
            return;
        String channel = null;
        String decodedReferrer = null;
        try {
            // Decoded as GBK before splitting, so a percent-encoded & or = also acts as a
            // separator; for example "utm_source%3D123%26x%3D1" becomes "utm_source=123&x=1",
            // giving channel "123".
            decodedReferrer = URLDecoder.decode(referrer, "GBK");
            String[] pairs = decodedReferrer.split("&");
            if (pairs.length > 0) {
                for (String pair : pairs) {
                    String[] keyValue = pair.split("=");
                    // Pairs without exactly one = are skipped; the key is trimmed and lowercased
                    // but the value is not, and a later utm_source pair overwrites an earlier one.
                    if (keyValue.length == 2) {
                        if ("utm_source".equals(keyValue[0].trim().toLowerCase()))
                            channel = keyValue[1];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Fall back to the default channel when utm_source is missing or not numeric
            try {
                // Values such as "abc" or " 123", or numbers too large for a long, fall back to
                // the default, while "-5" is kept.
                Long.parseLong(channel);
            } catch (Exception e) {
                channel = "10000000";
            }
            if (TextUtils.isEmpty(channel))
                channel = "10000000";
            Log.i("Tracking", "utm_source:" + channel + " campaign:" + referrer);
            // Runs even when decoding failed, in which case decodedReferrer is still null.
            InstallTracker.initChannel(context, channel, decodedReferrer);
        }
    }
}
