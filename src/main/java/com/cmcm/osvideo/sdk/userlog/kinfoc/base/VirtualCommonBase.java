package com.cmcm.osvideo.sdk.userlog.kinfoc.base;

import android.app.Application;

import java.io.File;
import java.io.InputStream;

/**
 * Process-wide host hooks; InfocFileManager uses its data directory, file hashes, fallback flag
 * and library name.
 */
public abstract class VirtualCommonBase {

    private static VirtualCommonBase instance = null;

    public abstract Application getApplication();
    public abstract long getTimestamp();
    public abstract void setTimestamp(long timestamp);
    public abstract boolean isDebugMode();
    public abstract void putString(String key, String value);
    public abstract File getDataDir();
    public abstract String getChannelId();
    public abstract String getAppVersion();
    public abstract int getVersionCode();
    public abstract boolean isForceRefresh();
    public abstract boolean updateFlag(boolean flag);
    public abstract void setFlag(boolean flag);
    public abstract boolean isReady();
    public abstract String getStringSetting(String key);
    public abstract int getIntSetting(int key);
    public abstract int getIntSettingWithDefault(int key, int defaultValue);
    public abstract String computeFileHash(File file);
    public abstract String computeStreamHash(InputStream stream);
    public abstract String getDataFilePath();
    public abstract String getConfigFilePath();
    public abstract boolean isFallbackActive();
    public abstract void setFallbackActive(boolean active);
    public abstract String getSoLibraryName();
    public abstract void putLong(String key, long value);
    public abstract long getLong(String key);
    public abstract boolean isInitialized();
    public abstract double getSampleRate();
    public abstract int getMaxRecordSize();
    public abstract int getMaxFileCount();
    public abstract double getDiskRatio();
    public abstract int getRetryCount();
    public abstract int getTimeoutSeconds();
    public abstract String getLanguage();
    public abstract String getDeviceId();

    /**
     * Throws rather than returning null, so setInstance must run before any file or native-data
     * helper is used.
     */
    public static VirtualCommonBase getInstance() {
        if (instance == null) {
            throw new RuntimeException("Virtual Commmon Base is null");
        } else {
            return instance;
        }
    }

    /**
     * Passing null makes later getInstance calls throw.
     */
    public static void setInstance(VirtualCommonBase base) {
        instance = base;
    }
}
