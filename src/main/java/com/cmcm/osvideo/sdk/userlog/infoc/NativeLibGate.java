/*
 * Loads the kcmutil_videosdk native library through NativeLibLoader, succeeding at most once per
 * process by double-checked locking on a volatile flag.
 */
package com.cmcm.osvideo.sdk.userlog.infoc;

import android.util.Log;

/**
 * 保证so库只加载一次，多线程下用synchronized保护
 */

public final class NativeLibGate {
    private static Object lock = new Object();
    private static volatile boolean loaded = false;

    /**
     * 加载so库，只加载一次
     *
     * @return 是否加载成功
     */

    public static boolean ensureLoaded() {
        if (!loaded) {
            synchronized (lock) {
                if(!loaded) {
                    boolean ok = true;
                    try {
                        NativeLibLoader.getInstance().loadLibrary("kcmutil_videosdk");
                    } catch (Exception e) {
                        ok = false;
                    } catch (Error error) {
                        Log.d("", "", error);
                        ok = false;
                    }

                    // A failed load leaves loaded false, so a later call tries again; Errors such
                    // as UnsatisfiedLinkError are caught as well.
                    loaded = ok;
                }
            }
        }
        return loaded;
    }
}
