package com.cmcm.osvideo.sdk.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's auto-play switch, kept in the "auto_play" preferences. Off until turned on.
 */
public final class AutoPlaySettings {

    private static AutoPlaySettings instance;

    private final SharedPreferences prefs;

    private AutoPlaySettings(Context context) {
        prefs = context.getSharedPreferences("auto_play", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call counts; getInstance returns null before it.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            // Keeps the application context, so an activity passed in is not held.
            instance = new AutoPlaySettings(context.getApplicationContext());
        }
    }

    public static AutoPlaySettings getInstance() {
        return instance;
    }

    public boolean isAutoPlay() {
        return prefs.getBoolean("auto_play", false);
    }

    public void setAutoPlay(boolean autoPlay) {
        // apply updates the in-memory value at once, so isAutoPlay sees it before the disk write
        // ends.
        prefs.edit().putBoolean("auto_play", autoPlay).apply();
    }
}
