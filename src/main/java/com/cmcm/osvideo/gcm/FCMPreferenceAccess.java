/*
 * Stores the FCM token and the time it was last reported as one serializable object in FileCache.
 * Each write reads the current object, changes its fields and puts the whole object back, so
 * saveToken keeps any stamp saved earlier.
 */
package com.cmcm.osvideo.gcm;

import com.cmcm.osvideo.sdk.loader.FileCache;

import java.io.Serializable;

/**
 * Token cache persisted in FileCache under a single key.
 */
public class FCMPreferenceAccess {
    private static final String KEY = "fcm_cache_key";

    public static class FCMPreference implements Serializable {
        /**
         * Stays 0 until saveTokenWithStamp runs; FCMRegistrar passes System.currentTimeMillis()
         * after a successful report.
         */
        long stamp;
        String token;
    }

    private static FCMPreference getPreference() {
        Object cached = FileCache.getInstance().get(KEY);
        // Throws ClassCastException if something other than an FCMPreference is stored under KEY.
        return cached == null ? null : (FCMPreference) cached;
    }

    private static void savePreference(FCMPreference pref) {
        // A null preference is ignored, leaving the cached entry as it was.
        if (pref != null) {
            FileCache.getInstance().put(KEY, pref);
        }
    }

    public static String getToken() {
        FCMPreference pref = getPreference();
        // Null when nothing has been cached yet.
        return pref != null ? pref.token : null;
    }

    public static void saveToken(String token) {
        FCMPreference pref = getPreference();
        if (pref == null) {
            pref = new FCMPreference();
        }
        pref.token = token;
        savePreference(pref);
    }

    public static void saveTokenWithStamp(String token, long stamp) {
        FCMPreference pref = getPreference();
        if (pref == null) {
            pref = new FCMPreference();
        }
        pref.token = token;
        pref.stamp = stamp;
        savePreference(pref);
    }
}
