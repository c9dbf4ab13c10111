package com.appsflyer;

import android.app.Application;

/**
 * Stand-in for the AppsFlyer install-tracking SDK, which this project cannot have. It tracks
 * nothing.
 */
public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setDebugLog(boolean debug) {
    }

    public void setAndroidIdData(String androidId) {
    }

    public void setImeiData(String imei) {
    }

    /**
     * This stub does nothing here, unlike the AppsFlyer SDK, which starts install tracking.
     */
    public void startTracking(Application application, String devKey) {
    }
}
