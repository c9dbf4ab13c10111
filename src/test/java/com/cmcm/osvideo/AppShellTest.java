/*
 * Covers paths through the app shell with Robolectric: FCM push messages turning into
 * notifications and the report sent when one is dismissed, the login form and what CmLoginControl
 * and the SDK delegate read from it until logout, the system.info dump for feedback, the discovery
 * page's single request, and the stay-time report when the last screen stops. Services, activities
 * and notifications are driven and read through Robolectric shadows, with helpers for the shared
 * steps. Request counts are taken as a difference from a count read before the action, because
 * Backend.requests() keeps what earlier tests sent.
 */
package com.cmcm.osvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cmcm.osvideo.sdk.utilities.InstallTracker;
import com.cmcm.osvideo.cmlogin.CmLoginActivity;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginInfoProvider;
import com.cmcm.osvideo.cmlogin.LogoutCallback;
import com.cmcm.osvideo.discovery.DiscoveryPresenter;
import com.cmcm.osvideo.feedback.activity.FeedbackConfig;
import com.cmcm.osvideo.feedback.util.FeedbackLogger;
import com.cmcm.osvideo.fragments.DiscoveryFragment;
import com.cmcm.osvideo.gcm.FCMListenerService;
import com.cmcm.osvideo.push.PushParser;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.support.Backend;
import com.cmcm.osvideo.view.DiscoveryView;
import com.cmcm.osvideo.view.StayTimeActivity;
import com.cmcm.videome.R;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    /**
     * Hands the message to the FCM service; returns the push its notification opens, or null when
     * no notification was posted.
     */
    private static Serializable pushOf(String json, int type) {
        // A new service for each call; onMessageReceived gets the JSON under the "msg" key of the
        // data map.
        FCMListenerService service = Robolectric.setupService(FCMListenerService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("msg", json)));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under a fixed base id plus the push type, so the video push
        // (type 2) and the album push (type 1) sit under different ids.
        Notification notification = shadowOf(manager).getNotification(20160809 + type);
        // The contentIntent's saved intent carries the parsed push as the Serializable "data"
        // extra.
        return notification == null ? null
                : shadowOf(notification.contentIntent).getSavedIntent().getSerializableExtra("data");
    }

    @Test
    public void pushMessagesBecomeVideoOrAlbumNotificationsAndOtherTypesAreDropped() {
        // Type 7 is neither video nor album: nothing is posted, the helper returns null, and the
        // manager holds no notification at all.
        assertNull(pushOf("{\"n_title\":\"New\",\"n_message\":\"Hi\",\"pushid\":\"p0\",\"type\":7,\"contentid\":\"x\"}", 7));
        assertEquals(0, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // Type 2 parses to a PushVideo whose id comes from contentid and push id from pushid.
        PushParser.PushVideo video = (PushParser.PushVideo) pushOf(
                "{\"n_title\":\"New\",\"n_message\":\"Watch\",\"pushid\":\"p1\",\"type\":2,\"contentid\":\"v9\"}", 2);
        assertEquals("p1", video.getPushId());
        assertEquals("v9", video.id);

        // A type sent as the string "1" still parses to an album, and its title comes from the
        // "title" field.
        PushParser.PushAlbum album = (PushParser.PushAlbum) pushOf(
                "{\"n_title\":\"New\",\"n_message\":\"See\",\"pushid\":\"p2\",\"type\":\"1\",\"contentid\":\"a3\",\"title\":\"Best\"}", 1);
        assertEquals("p2", album.getPushId());
        assertEquals("a3", album.id);
        assertEquals("Best", album.title);
    }

    @Test
    public void dismissingAPushNotificationReportsThatPush() throws Exception {
        // Both a video and an album push are posted, so the delete intent checked below has to
        // report the video's push id and not just the latest one.
        pushOf("{\"n_title\":\"New\",\"n_message\":\"Watch\",\"pushid\":\"p1\",\"type\":2,\"contentid\":\"v9\"}", 2);
        pushOf("{\"n_title\":\"New\",\"n_message\":\"See\",\"pushid\":\"p2\",\"type\":1,\"contentid\":\"a3\"}", 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drops services started while posting, so the next started service is the one the delete
        // intent causes.
        app.clearStartedServices();
        shadowOf(manager).getNotification(20160809 + 2).deleteIntent.send();
        // Runs the main looper's queued work so the delete's effect is recorded before the started
        // services are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = app.getNextStartedService();
        assertEquals("com.cmcm.osvideo.sdk.action.PUSH.DELETE", report.getAction());
        assertEquals("p1", report.getStringExtra("pushid"));
    }

    /**
     * Fills the form by position inside the content view's first child: name, then email, then the
     * submit control; reordering those views breaks this helper.
     */
    private static CmLoginActivity submitLogin(String name, String email) {
        CmLoginActivity activity = Robolectric.buildActivity(CmLoginActivity.class).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(email);
        form.getChildAt(2).performClick();
        return activity;
    }

    @Test
    public void loginIsReadByTheAppAndTheSdkUntilLogout() {
        CmLoginControl control = CmLoginControl.getInstance();
        // The delegate's answers are checked to follow CmLoginControl's state before login, after
        // it and after logout.
        OSVideoSdkDelegate delegate = new OSVideoSdkDelegate(null);
        assertFalse(control.isLoggedIn());
        assertNull(control.getLoginInfo());
        assertFalse(delegate.isLoggedIn());

        // Both fields are needed.
        CmLoginActivity incomplete = submitLogin("ann", "");
        // An empty email keeps the activity open and logs nobody in.
        assertFalse(incomplete.isFinishing());
        assertFalse(control.isLoggedIn());

        // The first-run login, which nothing waits for, opens the main screen.
        CmLoginActivity activity = submitLogin("ann", "ann@example.com");
        // A complete form finishes the activity with RESULT_OK and starts OSVideoActivity.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OSVideoActivity.class.getName(), next.getComponent().getClassName());

        LoginInfoProvider info = control.getLoginInfo();
        assertEquals("ann", info.getNickname());
        assertEquals("ann@example.com", info.getEmail());
        // A refresh token exists after login even though the form asks for none.
        assertNotNull(info.getRefreshToken());
        assertTrue(delegate.isLoggedIn());
        assertEquals("ann", delegate.getUserId());
        assertEquals(info.getRefreshToken(), delegate.getLanguage());
        assertEquals(info.getRefreshToken(), delegate.getRegion());

        final boolean[] finished = new boolean[1];
        // The logged-in flag drops at once, while the callback and the clearing of the login info
        // only happen once the main looper runs.
        control.logOut(null, new LogoutCallback() {
            @Override
            public void onLogoutFinished() {
                finished[0] = true;
            }
        });
        assertFalse(control.isLoggedIn());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished[0]);
        assertNull(control.getLoginInfo());
        assertFalse(delegate.isLoggedIn());
    }

    @Test
    public void systemInfoCarriesTheFeedbackInfoFields() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Product id and channel are set first so the dump written next contains them.
        VideoSDKManager.setProductId("139");
        InstallTracker.initChannel(context, "2301", null);
        FeedbackLogger.getInstance().dumpSystemInfo();

        String info = new String(Files.readAllBytes(
                new File(FeedbackConfig.getLogDir(context), "system.info").toPath()), "UTF-8");
        // Each field is a label padded to a fixed column and ends with a newline, e.g. "prodid:"
        // then spaces then "139".
        assertTrue(info, info.contains("prodid:       139\n"));
        assertTrue(info, info.contains("cn:           " + InstallTracker.getChannel(context) + "\n"));
        assertTrue(info, info.contains("checkRoot:    false\n"));
        assertTrue(info, info.contains("Version:    1.0.5030\n"));
    }

    /**
     * Counts every recorded request whose text contains "/tab_discover?", including those sent by
     * earlier tests.
     */
    private static int discoverRequests() {
        int count = 0;
        for (String request : Backend.requests()) {
            if (request.contains("/tab_discover?")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void discoveryPageFillsFromOneRequestWhileShown() throws Exception {
        Backend.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScreenUtils.init(activity);
        DiscoveryView view = (DiscoveryView) LayoutInflater.from(activity).inflate(R.layout.discovery_container, null);
        final DiscoveryFragment fragment = new DiscoveryFragment();
        DiscoveryPresenter presenter = new DiscoveryPresenter(fragment, view);
        int before = discoverRequests();

        // The first resume starts the discovery load.
        presenter.resume();
        // Shown again while loading: nothing more is sent.
        presenter.resume();
        // Polls for up to ten seconds, idling the main looper and then sleeping 20 ms each round,
        // until the fragment holds the result; the sleep gives the request real time between
        // idles.
        long end = System.currentTimeMillis() + 10000;
        while (fragment.getUpack() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A resume after the data arrived sends nothing either, so exactly one request is counted.
        presenter.resume();
        assertEquals(1, discoverRequests() - before);

        // The expected counts come from backend.json: one view per album and per publisher, and
        // one adapter item per category.
        JSONObject backend = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/com/cmcm/osvideo/stub/backend.json").toPath()), "UTF-8"));
        assertNotNull(fragment.getUpack());
        assertEquals(backend.getJSONArray("albums").length(),
                ((ViewGroup) view.findViewById(R.id.discovery_album_list)).getChildCount());
        assertEquals(backend.getJSONArray("publishers").length(),
                ((ViewGroup) view.findViewById(R.id.discovery_publisher_list)).getChildCount());
        assertEquals(backend.getJSONArray("categories").length(),
                ((RecyclerView) view.findViewById(R.id.discovery_category_list)).getAdapter().getItemCount());
    }

    @Test
    public void staySessionIsReportedWhenTheLastScreenStops() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ActivityController<StayTimeActivity> first = Robolectric.buildActivity(StayTimeActivity.class).setup();
        ActivityController<StayTimeActivity> second = Robolectric.buildActivity(StayTimeActivity.class).setup();
        // Drains every service start queued while the two screens came up, so only what the stops
        // send is looked at.
        while (app.getNextStartedService() != null) {
            // drop what starting up sent
        }

        // Stopping one of the two started screens reports nothing.
        first.pause().stop();
        assertNull(app.getNextStartedService());
        // Stopping the last one sends the stay-time report, which carries a "staytime" extra.
        second.pause().stop();
        Intent report = app.getNextStartedService();
        assertEquals("com.cmcm.osvideo.sdk.service.OSService.ACTION_STAYTIME_REPORT", report.getAction());
        assertTrue(report.hasExtra("staytime"));
    }
}
