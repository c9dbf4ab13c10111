/*
 * Tracks whether the app has left the foreground and logs a "videogb_active" event with value "3"
 * when the user comes back. Leaving is detected two ways: a screen-off or non-interactive check
 * when any activity pauses, and a process-importance check when the system trims memory because
 * the UI was hidden. Both paths set the static inBackground flag, and onActivityResumed reads and
 * clears it. activityCount (activities created minus destroyed) gates the memory-trim path.
 */
package com.cmcm.osvideo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.Logger2;

import java.util.List;

class ForegroundTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private static final String TAG = ForegroundTracker.class.getSimpleName();
    /**
     * Static, so every tracker instance sees the same value; the resume report fires at most once
     * per background trip because resume clears it.
     */
    private static boolean inBackground = false;
    /**
     * Stays 0 while no activity has been created, or after all created ones are destroyed.
     */
    private int activityCount = 0;

    @Override public void onConfigurationChanged(Configuration configuration) {

    }

    @Override public void onActivityCreated(Activity activity, Bundle bundle) {
        activityCount++;
    }

    @Override public void onActivityStarted(Activity activity) {

    }

    @Override public void onActivityResumed(Activity activity) {
        // A plain switch between activities with the screen on leaves the flag false, so no report
        // is logged.
        if (inBackground) {
            Logger2.logDebug(TAG, "app went to foreground");
            inBackground = false;
            UserLog.onClick(true, "videogb_active", "3");
            Logger2.logDebug(TAG, "report MODEL_ACTIVE 3");
        }
    }

    @Override public void onActivityPaused(Activity activity) {
        PowerManager powerManager = (PowerManager) OApplication.getInstance()
                .getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20 (KITKAT_WATCH); older devices use isScreenOn. The
        // result overwrites the flag, so a pause with the screen on clears any earlier background
        // mark.
        inBackground = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
                       ? !powerManager.isInteractive() : !powerManager.isScreenOn();
        if (inBackground) {
            Logger2.logDebug(TAG, "app went to background by screen off");
        }
    }

    @Override public void onActivityStopped(Activity activity) {

    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override public void onActivityDestroyed(Activity activity) {
        activityCount--;
    }

    @Override public void onLowMemory() {

    }

    @Override public void onTrimMemory(int level) {
        // Other trim levels leave the flag untouched.
        if (level == TRIM_MEMORY_UI_HIDDEN || level == TRIM_MEMORY_COMPLETE) {
            Context context = OApplication.getInstance();
            boolean isAppInBackground = false;

            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();

            // If no running process has this package's name, isAppInBackground stays false. Before
            // KitKat, an importance that matches none of the branches also leaves it false.
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    // Same rule as in OSVideoActivity.onStop: background or service importance
                    // counts as background; from KitKat any other counts as foreground; before
                    // KitKat perceptible importance also counts.
                    if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND == appProcess.importance
                            || ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE == appProcess.importance) {
                        isAppInBackground = true;
                        break;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        isAppInBackground = false;
                        break;
                    } else if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26 == appProcess.importance) {
                        isAppInBackground = true;
                        break;
                    }
                }
            }

            // Example: importance is background but activityCount is 0, so the flag becomes false
            // and no resume report follows.
            inBackground = isAppInBackground && activityCount > 0;
            if (inBackground) {
                Logger2.logDebug(TAG, "app went to background");
            }
        }
    }
}
