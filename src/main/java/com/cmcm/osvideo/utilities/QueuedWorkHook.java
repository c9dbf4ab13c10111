/*
 * On API 14 through 22, uses reflection to replace the static sPendingWorkFinishers queue in the
 * platform's QueuedWork with a queue whose add keeps nothing. Finishers registered there are never
 * stored, so nothing that drains the queue waits on them. On other versions it returns at once,
 * and each failure is logged rather than thrown.
 */
package com.cmcm.osvideo.utilities;

import android.os.Build;

import com.cmcm.osvideo.sdk.utilities.Logger2;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Hook on the platform's QueuedWork.
 */
public class QueuedWorkHook {

    public static void disableQueuedWorkFinishers() {
        int sdkInt = Build.VERSION.SDK_INT;
        // For example, API 23 returns here and the platform queue is left untouched.
        if (sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH || sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        try {
            // Swap the pending finisher queue for one that ignores additions, so nothing waits on them
            Field field = Class.forName("android.app.QueuedWork")
                    .getDeclaredField("sPendingWorkFinishers");
            // The field is private, so access checks must be switched off before set.
            field.setAccessible(true);
            // A null target is passed because the field is static.
            field.set(null, new ConcurrentLinkedQueue<Runnable>() {
                @Override
                public boolean add(Runnable runnable) {
                    // Reports success but stores nothing, so the queue stays empty.
                    return true;
                }
            });
        } catch (ClassNotFoundException e) {
            Logger2.logError("HookQueuedWork", "class not found: android.app.QueuedWork");
        } catch (NoSuchFieldException e) {
            Logger2.logError("HookQueuedWork", "field not found: sPendingWorkFinishers");
        } catch (IllegalAccessException e) {
            Logger2.logError("HookQueuedWork", "illegal access to field sPendingWorkFinishers");
        } catch (Throwable e) {
            // Catching Throwable also covers SecurityException and errors raised while the class
            // loads, so the hook never breaks the caller.
            Logger2.logError("HookQueuedWork", "unknown exception ", e);
        }
    }
}
