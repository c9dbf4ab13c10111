package com.cmcm.osvideo.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.cmcm.osvideo.sdk.utilities.InstallTracker;
import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.fragments.AlbumDetailListFragment;
import com.cmcm.osvideo.sdk.loader.bean.OAlbum;
import com.cmcm.osvideo.sdk.utilities.DeviceInfo;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.support.AppThreads;
import com.cmcm.osvideo.support.Backend;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Push end to end: the token refresh, a message turned into a notification, its tap opening the
 * main screen on the pushed video or album, and what the push host of the backend stand-in got;
 * then the main screen's 30 s channel check, when no install referrer came.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The test for runUntil, written as an interface so an anonymous class can capture locals.
     */
    private interface Condition {
        boolean holds();
    }

    /** Runs the main looper (and the app's own threads in real time) until the condition holds. */
    private static void runUntil(Condition condition) throws InterruptedException {
        // 15 s of real time at most. The assert after the loop fails with "timed out" when the
        // time runs out.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            // 50 ms of looper time, then 20 ms of real sleep so the app's threads can run.
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.holds());
    }

    /** The push host's reports of the given path, as parameter maps. */
    private static List<JSONObject> pushReports(String path) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        // Iterates a copy, since reports may still arrive while it reads.
        for (String report : new ArrayList<String>(Backend.reports())) {
            // A report is host plus path, a newline, then the parameters as JSON. Matching up to
            // the newline keeps one path from matching a longer one.
            if (report.startsWith("push.example" + path + "\n")) {
                found.add(new JSONObject(report.substring(report.indexOf('\n') + 1)));
            }
        }
        return found;
    }

    private static String actionsOf(String pushId) throws Exception {
        StringBuilder actions = new StringBuilder();
        for (JSONObject report : pushReports("/rpc/taskback/gcm")) {
            if (pushId.equals(report.getString("pushid"))) {
                // Codes are joined in report order, so the compared string depends on that order.
                actions.append(report.getString("action"));
            }
        }
        return actions.toString();
    }

    /** Hands the message to the FCM service, as Firebase does when a push comes. */
    private static void receive(String json) {
        Robolectric.setupService(FCMListenerService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("msg", json)));
    }

    /** Taps the notification of the push type; returns the intent it starts. */
    private static Intent tap(int type) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification is found by the same base id plus its push type, so type 1 and type 2
        // each have their own.
        Notification notification = shadowOf(manager).getNotification(20160809 + type);
        // Sending the content intent starts the screen, which is read back as the next started
        // intent.
        notification.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tokenAndPushesReachThePushHostAndOpenTheirVideoAndAlbum() throws Exception {
        Backend.start();
        final String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.setupService(InstanceIDListenerService.class).onTokenRefresh();
        runUntil(new Condition() {
            @Override
            public boolean holds() {
                // The refreshed token must be stored before the pushes arrive.
                return token.equals(FCMPreferenceAccess.getToken());
            }
        });

        // A video and an album push come; each shows its notification.
        receive("{\"n_title\":\"New\",\"n_message\":\"Watch\",\"pushid\":\"pv\",\"type\":2,"
                + "\"contentid\":\"v03\"}");
        receive("{\"n_title\":\"New\",\"n_message\":\"See\",\"pushid\":\"pa\",\"type\":1,"
                + "\"contentid\":\"alb_live\",\"title\":\"Best\"}");

        // Tapping the video's cold-starts the main screen, which re-reports the token and opens
        // the video's detail.
        ActivityController<OSVideoActivity> activity = Robolectric.buildActivity(OSVideoActivity.class, tap(2))
                .setup();
        runUntil(new Condition() {
            @Override
            public boolean holds() {
                return VideoSDKManager.getInstance().getVideoDetailController().isInDetailMode();
            }
        });
        boolean detailAsked = false;
        for (String request : new ArrayList<String>(Backend.requests())) {
            // The trailing '&' makes contentid match v03 exactly and not a longer id.
            detailAsked |= request.startsWith("GET video-api.example/api/detail?") && request.contains("&contentid=v03&");
        }
        assertTrue(detailAsked);
        List<JSONObject> tokenReports = pushReports("/rpc/gcm/report");
        // Two token reports, one from the refresh and one from the cold start; the second carries
        // the same token.
        assertEquals(2, tokenReports.size());
        assertEquals(token, tokenReports.get(1).getString("regid"));

        // Tapping the album's reaches the running screen through onNewIntent.
        activity.newIntent(tap(1));
        runUntil(new Condition() {
            @Override
            public boolean holds() {
                Fragment current = VideoSDKManager.getInstance().findCurrentFragment(false);
                return current instanceof AlbumDetailListFragment;
            }
        });
        OAlbum shown = (OAlbum) VideoSDKManager.getInstance().findCurrentFragment(false).getArguments()
                .getSerializable(AlbumDetailListFragment.KEY_ALBUM);
        assertEquals("alb_live", shown.getContentId());

        runUntil(new Condition() {
            @Override
            public boolean holds() {
                try {
                    // Waits for three codes per push, since they arrive from other threads, before
                    // the exact comparison.
                    return actionsOf("pv").length() == 3 && actionsOf("pa").length() == 3;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals("152", actionsOf("pv"));
        assertEquals("152", actionsOf("pa"));
        assertEquals(token, pushReports("/rpc/taskback/gcm").get(0).getString("regid"));

        // No install referrer came: the main screen's 30 s check stores the default channel, which
        // the app and the SDK's requests read.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        AppThreads.waitFor(ThreadUtils.THREAD_IO);
        assertEquals("10000000", InstallTracker.getChannel(RuntimeEnvironment.getApplication()));
        assertEquals("10000000", DeviceInfo.getChannel());
    }
}
