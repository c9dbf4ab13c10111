/*
 * Runs as a short-lived started service that turns incoming actions into report events and flush
 * requests. onStartCommand first makes sure the SDK and UserLog are set up, then maps the intent
 * action to an action type and handles it in one switch. When isVideoMeApp is true, the service
 * keeps one wakeup alarm four hours ahead, which comes back as ACTION_ALARM and re-arms itself.
 * Each command cancels and re-posts a delayed stopSelf, so the service stops about a minute after
 * its last command.
 */
package com.cmcm.osvideo.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.osvideo.sdk.SdkSettings;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.utilities.AppUtils;

public class OSService extends Service {

    private static final String TAG = OSService.class.getSimpleName();

    private static final String ACTION_ALARM = "com.cmcm.osvideo.sdk.service.OSService.ACTION_ALARM";

    private static final String ACTION_BATCH_REPORT = "com.cmcm.osvideo.sdk.service.OSService.ACTION_BATCH_REPORT";

    private static final String ACTION_STAYTIME_REPORT
            = "com.cmcm.osvideo.sdk.service.OSService.ACTION_STAYTIME_REPORT";

    /**
     * scheduleAlarm sends these action type numbers as the action value of videogb_active_ps, so
     * changing one changes what is reported.
     */
    private static final int ACTION_TYPE_OTHER_HOUR = 5;

    private static final int ACTION_TYPE_USER_PRESENT = 1;

    private static final int ACTION_TYPE_CONNECTIVITY = 2;

    private static final int ACTION_TYPE_MAIN = 3;

    private static final int ACTION_TYPE_ALARM = 4;

    private static final int ACTION_TYPE_STAYTIME = 9;

    private static final int ACTION_TYPE_PUSH_DELETE = 6;

    private static final int ACTION_TYPE_FOURTYEIGHT_HOUR = 7;

    private static final int ACTION_TYPE_BATCH_REPORT = 8;

    /**
     * VideoMe 发的包是每隔4小时发一次用户活跃信息。
     */
    private static final long INTERVAL_4_HOURS = 4 * 60 * 60 * 1000;

    /**
     * 前一次的网络状态，主要防止重复上报事件。
     */
    private static int lastNetworkState = -1;

    /**
     * 是否是VideoMe app。
     */
    private static boolean isVideoMeApp = false;

    /**
     * Posted on the background handler 60 seconds after each command and removed at the start of
     * the next one, so only the last command's timer stops the service.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        SdkSettings.init();

        // 未设置时按包名初始化 SDK
        if (TextUtils.isEmpty(SdkSettings.productId)) {
            String packageName = getApplication().getPackageName();
            if ("com.cmcm.videome".equals(packageName)) {
                VideoSDKManager.setProductId("139");
                // isVideoMeApp is only assigned in this block, so if a product ID was already set
                // before the first command it keeps its initial false and no alarm is scheduled.
                isVideoMeApp = true;
            } else {
                VideoSDKManager.setProductId("142");
                isVideoMeApp = false;
            }
            VideoSDKManager.setApplication(getApplication());
            UserLog.init();
        }

        // Cancels the stop scheduled by an earlier command so the service stays alive while this
        // one is handled; the finally block schedules a new one.
        ThreadUtils.getHandler(ThreadUtils.THREAD_BACKGROUND)
                .removeCallbacks(stopRunnable);

        try {
            // A null intent gives a null action, which falls through to ACTION_TYPE_OTHER_HOUR.
            // That branch never reads the intent, so the later intent reads only run on a non-null
            // intent.
            String actionString = intent == null ? null : intent.getAction();
            Logger2.logDebug("OSService", "actionString:%s", actionString);

            int actionType;
            if (Intent.ACTION_USER_PRESENT.equals(actionString)) {
                actionType = OSService.ACTION_TYPE_USER_PRESENT;
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(actionString)) {
                actionType = OSService.ACTION_TYPE_CONNECTIVITY;
            } else if ("com.cmcm.osvideo.sdk.service.OSService.ACTION_MAIN".equals(actionString)) {
                actionType = OSService.ACTION_TYPE_MAIN;
            } else if (OSService.ACTION_ALARM.equals(actionString)) {
                actionType = OSService.ACTION_TYPE_ALARM;
            } else if ("com.cmcm.osvideo.sdk.action.ACTIVE".equals(actionString)) {
                actionType = OSService.ACTION_TYPE_FOURTYEIGHT_HOUR;
            } else if ("com.cmcm.osvideo.sdk.action.PUSH.DELETE".equals(actionString)) {
                actionType = OSService.ACTION_TYPE_PUSH_DELETE;
            } else if (ACTION_BATCH_REPORT.equals(actionString)) {
                actionType = OSService.ACTION_TYPE_BATCH_REPORT;
            } else if (ACTION_STAYTIME_REPORT.equals(actionString)) {
                actionType = OSService.ACTION_TYPE_STAYTIME;
            } else {
                actionType = OSService.ACTION_TYPE_OTHER_HOUR;
            }

            switch (actionType) {
                case ACTION_TYPE_STAYTIME:
                    // Only a positive staytime extra is reported; a missing extra reads as 0 and
                    // is dropped.
                    long staytime = intent.getLongExtra("staytime", 0);
                    if (staytime > 0) {
                        UserLog.onClick(
                                true, "videogb_staytime_session", "staytime", String.valueOf(staytime));
                    }
                    break;
                case ACTION_TYPE_PUSH_DELETE:
                    VideoSDKManager.getInstance();
                    intent.getStringExtra(null);
                    VideoSDKManager.getInstance();
                    break;
                case ACTION_TYPE_FOURTYEIGHT_HOUR:
                    if (isVideoMeApp) {
                        UserLog.onClick(
                                true, "videogb_active", "2");
                        scheduleAlarm(actionType);
                    }
                    VideoSDKManager.getInstance();
                    break;
                case ACTION_TYPE_CONNECTIVITY:
                    int state = AppUtils.getActiveNetworkType(this);
                    // Flushes only on a switch to Wi-Fi: a previous state of -1 or any non-Wi-Fi
                    // value followed by Wi-Fi flushes, but two Wi-Fi broadcasts in a row flush
                    // once. The static field keeps the state across commands.
                    if (lastNetworkState != ConnectivityManager.TYPE_WIFI
                            && state == ConnectivityManager.TYPE_WIFI) {
                        UserLog.flushReports();
                    }
                    lastNetworkState = state;
                    if (isVideoMeApp) {
                        scheduleAlarm(actionType);
                    }
                    VideoSDKManager.getInstance();
                    break;
                case ACTION_TYPE_BATCH_REPORT:
                    UserLog.flushReports();
                    break;
                default:
                    if (isVideoMeApp) {
                        scheduleAlarm(actionType);
                    }
                    VideoSDKManager.getInstance();
                    break;
            }
        } catch (Throwable e) {
        } finally {
            // Runs even after an exception, so every command ends with the service scheduled to
            // stop 60 seconds later.
            ThreadUtils.post(ThreadUtils.THREAD_BACKGROUND,
                    stopRunnable, 60000L);
        }

        // If the process is killed, the system does not recreate the service until a new start
        // request, such as the alarm, arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadUtils.getHandler(ThreadUtils.THREAD_BACKGROUND).removeCallbacks(stopRunnable);
    }

    /**
     * 4小时后触发一次ALARM，并上报 videogb_active_ps。
     */
    private void scheduleAlarm(int actionType) {
        // The same action, component and request code 0 give the same PendingIntent each time, and
        // cancel then set replaces any earlier alarm, so at most one is pending.
        final Intent intent = new Intent(OSService.ACTION_ALARM);
        intent.setClass(this, getClass());
        PendingIntent sender = PendingIntent.getService(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // INTERVAL_4_HOURS is 14,400,000 ms of wall-clock time. On firing, ACTION_ALARM reaches
        // the default branch, which schedules again, giving a repeating four-hour cycle.
        long firstTime = System.currentTimeMillis() + INTERVAL_4_HOURS;

        am.set(AlarmManager.RTC_WAKEUP, firstTime, sender);
        UserLog.onClick(
                true, "videogb_active_ps", String.valueOf(actionType));
    }

    /**
     * Lets other code request a flush; onStartCommand maps ACTION_BATCH_REPORT to
     * UserLog.flushReports.
     */
    public static void startBatchReport(Context context) {
        Intent batchReport = new Intent(ACTION_BATCH_REPORT);
        batchReport.setClass(context, OSService.class);
        context.startService(batchReport);
    }
}
