/*
 * The host registers one subclass through setInstance before any caller needs it. getInstance
 * throws RuntimeException while none is set, and setInstance(null) returns to that state. Each
 * abstract method is a hook whose meaning lies in the host's implementation.
 */
package com.cmcm.osvideo.sdk.userlog.kinfoc.base;

import android.app.Application;

import java.io.File;
import java.io.InputStream;

/**
 * Process-wide host hooks; InfocFileManager uses its data directory, file hashes,
 * so-crash-reported flag and library name.
 */
public abstract class VirtualCommonBase {

    /**
     * A single static slot with no synchronization; the last setInstance call wins.
     */
    private static VirtualCommonBase instance = null;

    public abstract Application getApplication();
    public abstract long getTimestamp();
    public abstract void setTimestamp(long timestamp);
    public abstract boolean isReportAllowed();
    public abstract void putString(String key, String value);
    public abstract File getDataDir();
    public abstract String getChannelId();
    public abstract String getAppVersion();
    public abstract int getSdkVersion();
    public abstract boolean isRooted();
    public abstract boolean loadSoLibrary(boolean flag);
    public abstract void setSslException(boolean flag);
    public abstract boolean isSslException();
    public abstract String getStringSetting(String key);
    public abstract int getRandomPercent(int defaultValue);
    public abstract int getRandomInterval(int min, int max);
    /**
     * InfocFileManager compares this with computeStreamHash using equals, so identical content
     * must give equal strings, and a null here makes it report the asset copy as failed.
     */
    public abstract String computeFileHash(File file);
    public abstract String computeStreamHash(InputStream stream);
    /**
     * Both paths are passed to new File when loadNativeData builds its diagnostics, so they must
     * be non-null there.
     */
    public abstract String getSoLibraryPath();
    public abstract String getSoLibraryCopyPath();
    /**
     * Read and then set by loadNativeData so that only its first link failure throws.
     */
    public abstract boolean isSoCrashReported();
    public abstract void setSoCrashReported(boolean reported);
    /**
     * Matched as a substring against each line of /proc/self/maps.
     */
    public abstract String getSoLibraryName();
    public abstract void putLong(String key, long value);
    public abstract long getLong(String key);
    public abstract boolean isInitialized();
    public abstract double getRandomFraction();
    public abstract int getScreenHeight();
    public abstract int getScreenWidth();
    public abstract double getDensity();
    public abstract int getDensityDpi();
    public abstract int getReportInterval();
    public abstract String getTotalMemoryMb();
    public abstract String getCpuCores();

    public static VirtualCommonBase getInstance() {
        if (instance == null) {
            throw new RuntimeException("Virtual Commmon Base is null");
        } else {
            return instance;
        }
    }

    public static void setInstance(VirtualCommonBase base) {
        instance = base;
    }
}
