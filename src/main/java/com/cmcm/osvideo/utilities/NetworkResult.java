package com.cmcm.osvideo.utilities;

import android.os.Build;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.gcm.FCMPreferenceAccess;
import com.cmcm.osvideo.sdk.utilities.Logger2;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds either a value or a VolleyError; isSuccess tells which.
 */
public class NetworkResult<T> {
    public T value;
    public boolean fromCache = false;
    public FCMPreferenceAccess preferenceAccess;
    public final VolleyError error;

    /**
     * Acts only on API 14 to 22; on any other level it does nothing.
     */
    public static void disableQueuedWorkFinishers() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH || sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        try {
            // Swap the pending finisher queue for one that ignores additions, so nothing waits on them
            Field field = Class.forName("android.app.QueuedWork")
                    .getDeclaredField("sPendingWorkFinishers");
            field.setAccessible(true);
            // add always returns true without storing anything, so finishers queued after this are
            // dropped.
            field.set(null, new ConcurrentLinkedQueue<Runnable>() {
                @Override
                public boolean add(Runnable runnable) {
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
            Logger2.logError("HookQueuedWork", "unknown exception ", e);
        }
    }

    public static <T> NetworkResult<T> success(T value, FCMPreferenceAccess preferenceAccess) {
        return new NetworkResult<>(value, preferenceAccess);
    }

    public static <T> NetworkResult<T> failure(VolleyError error) {
        return new NetworkResult<>(error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    /**
     * Success keeps error null, so isSuccess stays true even if value is null.
     */
    private NetworkResult(T value, FCMPreferenceAccess preferenceAccess) {
        this.value = value;
        this.preferenceAccess = preferenceAccess;
        this.error = null;
    }

    /**
     * Failure clears value and preferenceAccess, so callers must check isSuccess before reading
     * them.
     */
    private NetworkResult(VolleyError error) {
        this.value = null;
        this.preferenceAccess = null;
        this.error = error;
    }

}
