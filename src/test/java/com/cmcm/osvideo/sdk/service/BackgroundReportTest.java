/*
 * Drives the app's background reporting under Robolectric and checks what reaches Backend. Each
 * test first counts the reports Backend already holds, then triggers work through broadcasts,
 * service starts, alarms or a binder call. It then idles the main looper or waits on the
 * background thread, and scans only the newer reports through reports() and has(). Robolectric
 * records startService calls instead of running them, so runStartedService replays each recorded
 * start on OSService by hand. setUp runs before every test and marks the first launch done, so
 * events are not held back.
 */
package com.cmcm.osvideo.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.report.V3Reporter;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.LauncherPrefs;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.support.AppThreads;
import com.cmcm.osvideo.support.Backend;
import com.cmcm.osvideo.userlog.UserBehaviorLogService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The background jobs: OSService's actions (reached through ActiveReportReceiver, the alarm and
 * the app's own starts), the user-behaviour log flushed to the infoc host, the news reports, and
 * the binder other processes log clicks through.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReportTest {

    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Past the first-launch window, in which the log holds everything back for 30 s.
        LauncherPrefs.getInstance().markFirstLauncherReportDone();
    }

    /** Reports of the host since the given count, without the host line. */
    private static List<String> reports(String host, int from) {
        // Backend.reports() is copied before slicing, so the loop runs over a snapshot. from is a
        // count taken earlier, so only entries added since then are scanned. A match starts with
        // host plus "/", and everything up to and including its first newline is dropped. An entry
        // with no newline is kept whole, because indexOf gives -1 and substring(0) returns all of
        // it.
        List<String> found = new ArrayList<String>();
        List<String> all = new ArrayList<String>(Backend.reports());
        for (String report : all.subList(from, all.size())) {
            if (report.startsWith(host + "/")) {
                found.add(report.substring(report.indexOf('\n') + 1));
            }
        }
        return found;
    }

    private static boolean has(List<String> reports, String table, String part) {
        for (String report : reports) {
            for (String line : report.split("\n")) {
                // Both the line and part are padded with "&", so part only matches where a field
                // ends: "&location=7" finds "table=t&x=1&location=7" but not
                // "table=t&location=70". The table must also be the line's first field, followed
                // by "&".
                if (line.startsWith("table=" + table + "&") && (line + "&").contains(part + "&")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts OSService with the intent the app last asked to start, as the host would. */
    private void runStartedService() throws InterruptedException {
        // Takes the oldest recorded start that has not been consumed yet; if it does not name
        // OSService, the assert fails before any service is built. The service is then run through
        // onCreate and onStartCommand with start id 1, and the caller waits for the background
        // thread before reading reports.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(OSService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(OSService.class, intent).create().startCommand(0, 1);
        AppThreads.waitFor(ThreadUtils.THREAD_BACKGROUND);
    }

    @Test
    public void serviceActionsAreLoggedFlushedAndKeepTheFourHourAlarm() throws Exception {
        // Taken first, so every later reports(host, before) sees only what this test caused.
        int before = Backend.reports().size();
        ShadowApplication shadowApp = shadowOf(app);
        // Empties the queue of recorded starts, so the next runStartedService takes the start the
        // broadcast causes and not one left over from app start.
        while (shadowApp.getNextStartedService() != null) {
            // drop what the start sent
        }

        // The main screen's "active" broadcast goes through ActiveReportReceiver to the service.
        app.sendBroadcast(new Intent("com.cmcm.osvideo.sdk.action.ACTIVE"));
        // Delivers the broadcast on the main looper; the start that ActiveReportReceiver asks for
        // then waits in the shadow's queue.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        List<String> infoc = reports("infoc.example", before);
        // infoc.toString() is the failure message, so a miss prints every report found.
        assertTrue(infoc.toString(), has(infoc, "videogb_active", "&action=2&way=0"));
        assertTrue(has(infoc, "videogb_active_ps", "&action=7"));

        // The alarm is due in 4 hours; when it fires, the service logs it and sets the next one.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 4 * 60 * 60 * 1000 = 14,400,000 ms after now, with a 60,000 ms tolerance for the time
        // spent before the check.
        assertEquals(4 * 60 * 60 * 1000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60000L);
        // Firing delivers the alarm's intent, which leads to another recorded service start for
        // runStartedService to run.
        alarms.fireAlarm(alarm);
        runStartedService();
        assertTrue(has(reports("infoc.example", before), "videogb_active_ps", "&action=4"));
        // After the firing exactly one alarm must be scheduled: the next one.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Screen unlock and the main action log who woke the service.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        // Started directly with the main action, so the next recorded start is this one.
        app.startService(new Intent("com.cmcm.osvideo.sdk.service.OSService.ACTION_MAIN").setClass(app, OSService.class));
        runStartedService();
        infoc = reports("infoc.example", before);
        assertTrue(has(infoc, "videogb_active_ps", "&action=1"));
        assertTrue(has(infoc, "videogb_active_ps", "&action=3"));

        // Queued events wait for the batch report the main screen asks for when it goes away.
        UserLog.onClick(false, "videogb_page_change", "location", "7");
        // Waiting first makes the negative assert meaningful: the event reached the log and was
        // held, not merely still in flight.
        AppThreads.waitFor(ThreadUtils.THREAD_BACKGROUND);
        assertTrue(!has(reports("infoc.example", before), "videogb_page_change", "&location=7"));
        // Only records a start; the batch report runs when runStartedService replays it.
        OSService.startBatchReport(app);
        runStartedService();
        assertTrue(has(reports("infoc.example", before), "videogb_page_change", "&location=7"));

        // Coming onto Wi-Fi flushes too.
        UserLog.onClick(false, "videogb_page_change", "location", "8");
        // The active network is set to connected Wi-Fi before the broadcast, so whatever handles
        // CONNECTIVITY_ACTION already sees Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        assertTrue(has(reports("infoc.example", before), "videogb_page_change", "&location=8"));

        // The stay time of a session the screens report.
        app.startService(new Intent("com.cmcm.osvideo.sdk.service.OSService.ACTION_STAYTIME_REPORT")
                .setClass(app, OSService.class).putExtra("staytime", 42L));
        runStartedService();
        // The long extra 42 must appear as staytime=42 at a field boundary in the session table's
        // line.
        assertTrue(has(reports("infoc.example", before), "videogb_staytime_session", "staytime=42"));
    }

    private static OVideo video(String id) throws Exception {
        // Goes through the JSON parser with only a content id, a ctype and a publisher id; the two
        // null arguments are passed to OVideo.parse as they are.
        return OVideo.parse(new JSONObject().put("contentid", id).put("ctype", "0x02")
                .put("publisher_info", new JSONObject().put("id", "pub_laughs")), null, null);
    }

    @Test
    public void contentAndDwellReportsReachTheNewsReportHost() throws Exception {
        int before = Backend.reports().size();
        V3Reporter.reportContent("0x001d0101", "upack", video("v05"));
        V3Reporter.reportDwellAndCompleteness("upack", video("v05"), 12, 80, "0x001d0101");
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, idling the main looper every 20 ms, until two reports reach the
        // news host. On timeout the loop just ends and the checks below fail.
        while (reports("cr.m.newsreport.example", before).size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        StringBuilder acts = new StringBuilder();
        for (String report : reports("cr.m.newsreport.example", before)) {
            // Each report body is a JSON array of events. Every event must carry contentid v05;
            // dwelltime and completeness are checked only where an event has them.
            JSONArray events = new JSONArray(report);
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                assertEquals("v05", event.getString("contentid"));
                acts.append(event.getString("act"));
                if (event.has("dwelltime")) {
                    assertEquals(12, event.getInt("dwelltime"));
                }
                if (event.has("completeness")) {
                    assertEquals(80, event.getInt("completeness"));
                }
            }
        }
        // The act values of all events are joined into one string, which must be three characters
        // long and contain "2" and "45" in any order, e.g. "2" + "45" = "245".
        assertEquals(3, acts.length());
        assertTrue(acts.toString(), acts.indexOf("2") >= 0 && acts.indexOf("45") >= 0);
    }

    @Test
    public void clickFromAnotherProcessIsLoggedThroughTheBinder() throws Exception {
        int before = Backend.reports().size();
        IBinder binder = Robolectric.buildService(UserBehaviorLogService.class).create().get()
                .onBind(new Intent(app, UserBehaviorLogService.class));
        // What a client in another process sends: the descriptor, then the call's arguments.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The interface token goes first, then the arguments in order; 1 is
        // IBinder.FIRST_CALL_TRANSACTION. transact returns true only if the service handled that
        // code.
        data.writeInterfaceToken("com.cmcm.osvideo.userlog.IUserBehaviorLogService");
        data.writeInt(1);
        data.writeString("videogb_click_report");
        data.writeStringArray(new String[]{"cmsid", "c7", "videoid", "v07"});
        assertTrue(binder.transact(1, data, reply, 0));
        // Throws if the service wrote an exception into the reply, so a failed call fails the test
        // here and not at the report check.
        reply.readException();
        AppThreads.waitFor(ThreadUtils.THREAD_BACKGROUND);
        // The string array is read as key/value pairs: {cmsid, c7, videoid, v07} must show up as
        // cmsid=c7&videoid=v07 in the click table's line.
        assertTrue(has(reports("infoc.example", before), "videogb_click_report", "cmsid=c7&videoid=v07"));
    }
}
