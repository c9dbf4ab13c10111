/*
 * A lazily created singleton with no state of its own. Each call looks up the named private
 * SharedPreferences file of VideoSDKManager's application, so that application must already be
 * set. Boolean flags always use the store named "default".
 */
package com.cmcm.osvideo.sdk.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.osvideo.sdk.VideoSDKManager;

/**
 * Named SharedPreferences stores of the SDK's application. Flags live in the "default" store.
 */
public final class PreferenceStore {

    private static PreferenceStore instance;

    public static synchronized PreferenceStore getInstance() {
        // The method is synchronized, so concurrent first calls create only one instance.
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    private SharedPreferences getStore(String storeName) {
        return VideoSDKManager.getApplication().getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    public boolean getDefaultFlag(String key, boolean defaultValue) {
        return getStore("default").getBoolean(key, defaultValue);
    }

    public void setDefaultFlag(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background.
        getStore("default").edit().putBoolean(key, value).apply();
    }

    /**
     * commit true writes before returning; false writes in the background.
     */
    public void putString(String storeName, String key, String value, boolean commit) {
        SharedPreferences.Editor editor = getStore(storeName).edit().putString(key, value);
        if (commit) {
            // commit blocks the calling thread until the write to disk finishes.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public String getString(String storeName, String key, String defaultValue) {
        return getStore(storeName).getString(key, defaultValue);
    }
}
