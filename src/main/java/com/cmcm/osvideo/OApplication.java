/*
 * Application subclass that starts different subsystems depending on which process it runs in.
 * onCreate stores the instance, configures the video SDK and autoplay settings, and resolves the
 * process name and type. The UI process then gets Facebook, user logging, crash handling, fonts,
 * leak watching and foreground tracking. The service, crash and leak processes each get a smaller
 * set, and any other process gets nothing further.
 */
package com.cmcm.osvideo;

import android.app.Application;
import android.content.Context;

import com.alterel.base.crash.CrashHandlerSDK;
import com.alterel.base.crash.util.system.DumpUrlConfig;
import com.alterel.base.crash.util.system.ProductId;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.AutoPlaySettings;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.utilities.FontUtils;
import com.cmcm.osvideo.sdk.utilities.ProcessUtil;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.osvideo.utilities.QueuedWorkHook;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.leak.watch.LeakWatcher;

public class OApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static OApplication instance = null;
    private static String processName = null;
    private static ProcessUtil.ProcessType processType = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static OApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Called before super.onCreate(), ahead of every other startup step in this method.
        QueuedWorkHook.disableQueuedWorkFinishers();
        super.onCreate();
        instance = this;
        VideoSDKManager.setApplication(this);
        AutoPlaySettings.init(this);
        // Must be set before initCrashHandler runs, because initCrashHandler passes it to
        // setProcName.
        processName = CommonUtils.getProcessName();
        processType = AppUtils.getProcessType(processName);
        switch (processType) {
            case PROCESS_UI:
                FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
                    @Override
                    public final void onInitialized() {
                        // Any Throwable from activation is swallowed, so an analytics failure
                        // cannot crash the app.
                        try {
                            AppEventsLogger.activateApp(OApplication.this);
                        } catch (Throwable th) {
                        }
                    }
                });
                UserLog.init();
                initCrashHandler(true);
                FontUtils.init();
                // Reading the instance loads the leak watcher in this process.
                LeakWatcher leakWatcher = LeakWatcher.INSTANCE;
                // The same object is registered as both activity lifecycle callbacks and component
                // callbacks.
                ForegroundTracker foregroundTracker = new ForegroundTracker();
                registerActivityLifecycleCallbacks(foregroundTracker);
                registerComponentCallbacks(foregroundTracker);
                return;
            case PROCESS_VIDEO_SDK_SERVICE:
                UserLog.init();
                initCrashHandler(false);
                return;
            case PROCESS_CRASH:
                initCrashHandler(false);
                return;
            case PROCESS_LEAK_CANARY:
                // Only the leak watcher is loaded in this process; no crash handler or user log is
                // set up.
                leakWatcher = LeakWatcher.INSTANCE;
                return;
            default:
                return;
        }
    }

    /**
     * isUiProcess is true only from the PROCESS_UI branch. init runs before the setters.
     * setProductId triggers DumpUrlConfig's static initializer on first use, and that initializer
     * reads the package name from CrashController.
     */
    private void initCrashHandler(boolean isUiProcess) {
        CrashHandlerSDK.INSTANCE.init(getApplicationContext(), "45");
        CrashHandlerSDK.INSTANCE.setChannelIdString("1111");
        CrashHandlerSDK.INSTANCE.setDataVersionInt(1);
        CrashHandlerSDK.INSTANCE.setUiProcess(isUiProcess);
        CrashHandlerSDK.INSTANCE.setProcName(processName);
        DumpUrlConfig.setProductId(ProductId.OU);
    }
}
