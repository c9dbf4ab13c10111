/*
 * Holds report events until the process's log session starts, then sends them through
 * ReportManager. init records the process suffix and marks the session started; onClick and
 * flushReports post work that retries every 5 seconds until then. The first event or flush handled
 * runs initServer once. On the first launcher report, that opens a 30-second window during which
 * dispatch and flush are delayed by 30 seconds. dispatch adds device fields to two activity
 * events, and send joins key/value pairs into one query-like string.
 */
package com.cmcm.osvideo.sdk.userlog;

import android.text.TextUtils;

import com.cmcm.osvideo.sdk.userlog.infoc.ReportConfig;
import com.cmcm.osvideo.sdk.userlog.infoc.ServerListener;
import com.cmcm.osvideo.sdk.userlog.kinfoc.ReportManager;
import com.cmcm.osvideo.sdk.userlog.kinfoc.InfocFileManager;
import com.cmcm.osvideo.sdk.userlog.kinfoc.InfocServerController;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.InfocServerControllerBase;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.VirtualCommonBase;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.utilities.LauncherPrefs;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

/**
 * Report events are processed on the THREAD_BACKGROUND handler. Public entry points only post
 * runnables, so processing runs in posting order on that handler.
 */
public class UserLog {

    private static UserLog instance;

    /**
     * True for 30 seconds after initServer when this is the first launcher report; while it is
     * set, events and flushes are delayed by 30 seconds.
     */
    boolean batchPending = false;

    boolean initialized = false;

    /**
     * Set only by the runnable posted by init; until then dispatchOrRetry and flushOrRetry keep
     * rescheduling themselves.
     */
    boolean sessionStarted = false;

    private UserLog() {
    }

    public static UserLog getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (UserLog.class) {
                if (instance == null) {
                    instance = new UserLog();
                }
            }
            return instance;
        }
    }

    public static void init() {
        post(new Runnable() {
            @Override
            public void run() {
                String processName = CommonUtils.getProcessName();
                String suffix = CommonUtils.getProcessSuffix(processName);
                // The prefix is set before sessionStarted, so no queued event is handled before it
                // is in place.
                InfocFileManager.setPrefix(suffix);
                getInstance().sessionStarted = true;
            }
        }, 0);
    }

    public static void onClick(final boolean useSendEvent, final String eventName, final String... args) {
        final UserLog userLog = getInstance();
        // Null or empty event names are dropped without posting anything.
        if (!TextUtils.isEmpty(eventName)) {
            post(new Runnable() {
                @Override
                public void run() {
                    dispatchOrRetry(userLog, useSendEvent, eventName, args);
                }
            }, 0);
        }
    }

    public static void flushReports() {
        final UserLog userLog = getInstance();
        post(new Runnable() {
            @Override
            public void run() {
                flushOrRetry(userLog);
            }
        }, 0);
    }

    static void flushOrRetry(final UserLog userLog) {
        // Polls every 5000 ms until init has run, so a flush requested before init is delayed
        // rather than dropped.
        if (!userLog.sessionStarted) {
            post(new Runnable() {
                @Override
                public void run() {
                    flushOrRetry(userLog);
                }
            }, 5000);
            return;
        }

        if (!userLog.initialized) {
            userLog.initServer();
        }

        // During the first-report window the flush itself is delayed 30 seconds instead of running
        // now.
        if (userLog.batchPending) {
            post(new Runnable() {
                @Override
                public void run() {
                    ReportManager.getInstance().flush();
                }
            }, 30000);
        } else {
            ReportManager.getInstance().flush();
        }

    }

    static void dispatchOrRetry(
            final UserLog userLog, final boolean useSendEvent, final String eventName, final String[] args) {
        if (!userLog.sessionStarted) {
            post(new Runnable() {
                @Override
                public void run() {
                    dispatchOrRetry(userLog, useSendEvent, eventName, args);
                }
            }, 5000);
            return;
        }

        if (!userLog.initialized) {
            userLog.initServer();
        }

        // Each event arriving in the window is held for 30 seconds, so one handled 10 seconds into
        // the window is sent at about 40 seconds.
        if (userLog.batchPending) {
            post(new Runnable() {
                @Override
                public void run() {
                    userLog.dispatch(useSendEvent, eventName, args);
                    userLog.batchPending = false;
                }
            }, 30000);
        } else {
            userLog.dispatch(useSendEvent, eventName, args);
        }

    }

    /**
     * A delay of 0 posts without delay; any other value is the delay in milliseconds.
     */
    static void post(Runnable r, long due) {
        if (0 == due) {
            ThreadUtils.post(ThreadUtils.THREAD_BACKGROUND, r);
        } else {
            ThreadUtils.post(ThreadUtils.THREAD_BACKGROUND, r, due);
        }
    }

    final void initServer() {
        VirtualCommonBase.setInstance(new ReportConfig());
        InfocServerControllerBase.setInstance(new InfocServerController());
        InfocServerControllerBase.getInstance().submitRequest(new ServerListener());
        // Reads the first-launcher-report flag once. When it is set, the flag is marked done right
        // away and batchPending is cleared by a timer 30 seconds later.
        batchPending = LauncherPrefs.getInstance().isFirstLauncherReport();
        if (batchPending) {
            ThreadUtils.post(
                    ThreadUtils.THREAD_BACKGROUND,
                    new Runnable() {
                        @Override
                        public void run() {
                            batchPending = false;
                        }
                    },
                    30 * 1000 // 30 seconds
            );
            LauncherPrefs.getInstance().markFirstLauncherReportDone();
        }
        // Set last, so flushOrRetry and dispatchOrRetry, which check it first, run initServer only
        // once.
        initialized = true;
    }

    public final long getFlushInterval() {
        // Follows the current window: 30000 ms while the first report is pending, otherwise 5000
        // ms.
        return batchPending ? 30000 : 5000;
    }

    final void dispatch(boolean useSendEvent, String eventName, String[] args) {
        // Both activity events need at least one argument, used as the action value; any further
        // arguments are ignored.
        if (eventName.equals("videogb_active")) {
            String action = args[0];
            VirtualCommonBase mCommonBasePolicy;
            mCommonBasePolicy = VirtualCommonBase.getInstance();
            send(true, "videogb_active",
                "cores", mCommonBasePolicy.getCpuCores(),
                "mem", mCommonBasePolicy.getTotalMemoryMb(),
                "action", action, "way", "0");
        } else if (eventName.equals("videogb_active_ps")) {
            String action = args[0];
            VirtualCommonBase mCommonBasePolicy;
            mCommonBasePolicy = VirtualCommonBase.getInstance();
            String dpi = String.valueOf(mCommonBasePolicy.getDensityDpi());
            // Values longer than 20 characters are cut to their first 19, so a 25-character string
            // ends up 19 characters long.
            if (dpi.length() > 20) {
                dpi = dpi.substring(0, 20 - 1);
            }

            // Formed as "<screen width>x<screen height>", e.g. 1080 and 1920 give "1080x1920".
            String display = mCommonBasePolicy.getScreenWidth() + "x" + mCommonBasePolicy
                    .getScreenHeight();
            if (display.length() > 20) {
                display = display.substring(0, 20 - 1);
            }
            send(true,
                "videogb_active_ps",
                "cores", mCommonBasePolicy.getCpuCores(),
                "mem", mCommonBasePolicy.getTotalMemoryMb(),
                "display", display,
                "dpi", dpi,
                "action", action);
        } else {
            send(useSendEvent, eventName, args);
        }
    }

    /**
     * Arguments alternate between keys and values. An odd count throws IllegalArgumentException
     * and a null key throws NullPointerException, while a null value is written as null.
     */
    private static void send(boolean useSendEvent, String eventName, String... args) {
        if (args.length % 2 == 1) {
            throw new IllegalArgumentException("Args should be even");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i % 2 == 0) {
                if (args[i] == null) {
                    throw new NullPointerException("Key should not be null");
                }
                // With useSendEvent the first key has no leading ampersand, so ("staytime", "42")
                // becomes staytime=42 for sendEvent but &staytime=42 for reportEvent.
                sb.append((useSendEvent && i == 0 ? "" : "&") + args[i]);
            } else {
                sb.append("=" + args[i]);
            }
        }
        if (useSendEvent) {
            ReportManager.getInstance().sendEvent(eventName, sb.toString());
        } else {
            ReportManager.getInstance().reportEvent(eventName, sb.toString());
        }
    }
}
