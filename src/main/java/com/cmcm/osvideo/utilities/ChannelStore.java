/*
 * Keeps the install channel in memory, loading it lazily once from the "channel" preferences file
 * or, when that is empty, from the "cn" and "cn2" assets, which are then saved to preferences.
 * setChannelIfEmpty stores a new value only when nothing was loaded or stored before.
 * scheduleChannelCheck separately asks InstallTracker to set the default channel after a delay.
 * Loads and saves run under the class lock, and getChannel reads without locking once the volatile
 * initialized flag is set.
 */
package com.cmcm.osvideo.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cmcm.osvideo.sdk.utilities.InstallTracker;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;

public class ChannelStore {
    /**
     * Holds "" rather than null when nothing is found.
     */
    private static String channel = "";
    private static String channel2 = "";
    private static volatile boolean initialized;

    /**
     * If no channel is known 30 seconds later, stores the default value. The channel is kept by
     * InstallTracker, which the requests read too.
     */
    public static void scheduleChannelCheck(final Context context) {
        // Runs on the IO thread after the delay, so the caller is not blocked.
        ThreadUtils.post(ThreadUtils.THREAD_IO, new Runnable() {
            @Override
            public void run() {
                String channel = InstallTracker.getChannel(context);
                if (TextUtils.isEmpty(channel)) {
                    InstallTracker.initChannel(context, "10000000", null);
                }
            }
        }, 30000); // 30 seconds
    }

    public static String getChannel(Context context) {
        // Double-checked locking: writing the volatile flag after loadChannel makes the loaded
        // fields visible to any thread that later reads it as true.
        if (!initialized) {
            synchronized (ChannelStore.class) {
                if (!initialized) {
                    loadChannel(context);
                    // Set once loaded, so no caller reads a half-loaded channel; a failed or empty
                    // load is not retried.
                    initialized = true;
                }
            }
        }
        return channel;
    }

    /**
     * newChannel2 is ignored; channel2 is always stored as null here.
     */
    public static void setChannelIfEmpty(Context context, String newChannel, String newChannel2) {
        // set channel only if it is empty
        if (TextUtils.isEmpty(channel)) {
            synchronized (ChannelStore.class) {
                if (!initialized) {
                    loadChannel(context);
                    initialized = true;
                }

                // Checked again under the lock, since another thread may have stored a channel
                // after the unlocked check.
                if (TextUtils.isEmpty(channel)) {
                    SharedPreferences sp = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
                    saveChannel(sp, newChannel, null);
                }
            }
        }
    }

    private static void saveChannel(SharedPreferences sp, String newChannel, String newChannel2) {
        // Memory keeps "" for null, while a null value is written to the preferences as is, and
        // putString with null removes that key.
        channel = newChannel == null ? "" : newChannel;
        channel2 = newChannel2 == null ? "" : newChannel2;

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("channel", newChannel);
        editor.putString("channel2", newChannel2);
        // apply writes to disk in the background; the static fields are already updated by this
        // point.
        editor.apply();
    }

    private static void loadChannel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
        // A "referrer" entry takes priority over "channel"; nothing in this class writes that key.
        channel = sp.getString("referrer", "");
        if (TextUtils.isEmpty(channel)) {
            channel = sp.getString("channel", "");
        }
        // A stored channel means the assets are never read.
        if (!TextUtils.isEmpty(channel)) {
            channel2 = sp.getString("channel2", "");
            return;
        }

        // The assets are read only when preferences hold nothing, and a non-empty value is saved
        // so later loads take the preferences path.
        channel = readAssetText(context, "cn");
        if (!TextUtils.isEmpty(channel)) {
            channel2 = readAssetText(context, "cn2");
            saveChannel(sp, channel, channel2);
        }
    }

    private static String readAssetText(Context context, String assetName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
            // Reads at most 256 bytes: the loop ends at end of stream or when the buffer is full,
            // so a longer asset is cut to its first 256 bytes.
            int read, cap = 256;
            int offset = 0;
            byte[] data = new byte[cap];
            while ((read = is.read(data, offset, cap - offset)) != -1) {
                offset += read;
                if (offset == cap) {
                    break;
                }
            }
            // Decoded with the platform default charset and trimmed, so a trailing newline is
            // dropped.
            return new String(data, 0, offset).trim();
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached when the asset is missing or reading fails, giving the empty string.
        return "";
    }
}
