/*
 * Resolves an install channel string and a companion value, caching both in static fields. The
 * first lookup reads the "channel" SharedPreferences file and prefers the referrer key over the
 * stored channel. It falls back to the assets "cn" and "cn2" and persists whatever the assets
 * supply. initChannel lets a caller supply values only when that lookup found no channel.
 */
package com.cmcm.osvideo.sdk.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class InstallTracker {

    private static final int MAX_READ = 256;

    private static String channel = "";

    private static String channel2 = "";

    private static volatile boolean initialized = false;

    /**
     * Double-checked locking on the volatile flag loads once per process. Later calls return the
     * cached field without touching preferences.
     */
    public static String getChannel(Context context) {
        if (!initialized) {
            synchronized (InstallTracker.class) {
                if (!initialized) {
                    loadChannel(context);
                }
            }
        }
        return channel;
    }

    public static void initChannel(Context context, String refer, String refer2) {
        // The check is on channel, not the flag: once any channel is known, the supplied refer
        // values are ignored even if they differ.
        if (TextUtils.isEmpty(channel)) {
            synchronized (InstallTracker.class) {
                if (!initialized) {
                    loadChannel(context);
                }
                if (TextUtils.isEmpty(channel)) {
                    SharedPreferences preferences = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
                    saveChannel(preferences, refer, refer2);
                }
            }
        }
    }

    /**
     * 手动设置channel参数
     */
    private static void saveChannel(SharedPreferences preferences, String newChannel, String newChannel2) {
        // Nulls become empty strings in memory, while the editor stores the arguments exactly as
        // passed.
        channel = newChannel == null ? "" : newChannel;
        channel2 = newChannel2 == null ? "" : newChannel2;
        SharedPreferences.Editor e = preferences.edit();
        e.putString("channel", newChannel);
        e.putString("channel2", newChannel2);
        e.apply();
    }

    private static void loadChannel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("channel", Context.MODE_PRIVATE);

        // Referrer wins over channel. channel2 is read only if one of those two keys gave a
        // non-empty value.
        channel = preferences.getString("referrer", "");
        if (TextUtils.isEmpty(channel)) {
            channel = preferences.getString("channel", "");
        }

        if (!TextUtils.isEmpty(channel)) {
            channel2 = preferences.getString("channel2", "");
        }

        // Assets are consulted only when preferences hold neither key. A non-empty asset result is
        // written back, so later loads stop at the preferences.
        if (TextUtils.isEmpty(channel)) {
            channel = readAsset(context, "cn");
            if (!TextUtils.isEmpty(channel)) {
                channel2 = readAsset(context, "cn2");
                saveChannel(preferences, channel, channel2);
            }
        }
        // Set last, so a caller that skips the lock sees the loaded channel.
        initialized = true;
    }

    private static String readAsset(Context context, String name) {
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            // Reads at most 256 bytes. read may return fewer per call, so the offset accumulates
            // until end of stream or a full buffer. For example, a 300-byte asset yields its first
            // 256 bytes, decoded with the default charset and trimmed.
            byte[] buffer = new byte[MAX_READ];
            int off = 0;
            while (true) {
                int read = is.read(buffer, off, MAX_READ - off);
                if (read == -1) {
                    break;
                }
                off += read;
                if (off == MAX_READ) {
                    break;
                }
            }
            return new String(buffer, 0, off).trim();
        } catch (IOException e) {
            return "";

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    //  error_ignored
                }
            }
        }
    }
}
