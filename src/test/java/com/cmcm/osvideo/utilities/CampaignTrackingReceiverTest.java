/*
 * Sends an install-referrer broadcast straight to CampaignTrackingReceiver and follows the channel
 * it yields through three readers: the "channel" SharedPreferences, InstallTracker.getChannel and
 * the ch= value in ORequest's common parameters. It then runs the delayed channel check to its
 * end, on the main looper's fake clock and on the app's real IO thread, and checks that the stored
 * channel survives it.
 */
package com.cmcm.osvideo.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cmcm.osvideo.sdk.utilities.InstallTracker;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.support.AppThreads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CampaignTrackingReceiverTest {

    /**
     * Calls onReceive directly on a fresh receiver, so no broadcast delivery is involved, and
     * returns the "channel" preferences that the receiver writes to.
     */
    private SharedPreferences referrer(String referrer) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.putExtra("referrer", referrer);
        new CampaignTrackingReceiver().onReceive(context, intent);
        return context.getSharedPreferences("channel", 0);
    }

    @Test
    public void numericUtmSourceBecomesTheChannel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app and a request read the channel before the referrer comes.
        assertEquals("", InstallTracker.getChannel(context));
        // With no channel yet, the parameter is present but empty, so the text between its
        // separators is empty.
        assertTrue(ORequest.getCommonParams().contains("&ch=&"));

        // The extra arrives percent-encoded, so utm_source can only be found after decoding;
        // channel2 keeps the whole decoded string and channel keeps only the numeric source.
        SharedPreferences prefs = referrer("utm_medium=x%26utm_source%3D2301");
        assertEquals("2301", prefs.getString("channel", null));
        assertEquals("utm_medium=x&utm_source=2301", prefs.getString("channel2", null));
        assertEquals("2301", InstallTracker.getChannel(context));
        assertTrue(ORequest.getCommonParams().contains("&ch=2301&"));

        // The 30 s check then finds a channel and keeps it.
        ChannelStore.scheduleChannelCheck(context);
        // Advancing the fake clock 30 s fires the scheduled check; waiting on THREAD_IO then lets
        // anything already posted there finish before the preferences are read.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        AppThreads.waitFor(ThreadUtils.THREAD_IO);
        assertEquals("2301", prefs.getString("channel", null));
    }
}
