package com.cmcm.osvideo.feedback.activity;

import android.content.Context;
import android.util.TypedValue;

import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.sdk.SdkSettings;
import com.cmcm.osvideo.sdk.userlog.infoc.ReportConfig;
import com.cmcm.osvideo.sdk.utilities.DeviceInfo;
import com.cmcm.osvideo.sdk.utilities.InstallTracker;

import java.io.File;

/**
 * What the feedback screen, its logger and its upload service take from the app: the report's
 * device facts and where the feedback logs live.
 */
public final class FeedbackConfig {
    /**
     * Built lazily under the synchronized getInstance.
     */
    private static FeedbackConfig instance;

    public static synchronized FeedbackConfig getInstance() {
        if (instance == null) {
            instance = new FeedbackConfig();
        }
        return instance;
    }

    /**
     * Built anew on each call, so it follows the current channel. This app adds no extra text to
     * the description, so extraInfo stays null.
     */
    public FeedbackInfo buildFeedbackInfo() {
        FeedbackInfo info = new FeedbackInfo();
        info.version = DeviceInfo.getAppVersion();
        info.mcc = DeviceInfo.getMcc();
        // uuid and androidId carry the same aid value.
        info.uuid = DeviceInfo.getAid();
        info.androidId = DeviceInfo.getAid();
        info.productId = SdkSettings.productId;
        info.channel = getChannel();
        // Uses the application context, so no activity is held.
        info.deviceId = DeviceInfo.getImei(OApplication.getInstance());
        // ReportConfig's su lookup in the system bin folders
        info.rooted = new ReportConfig().isRooted();
        return info;
    }

    public String getChannel() {
        return InstallTracker.getChannel(OApplication.getInstance());
    }

    /**
     * In the app's own folder on external storage; FeedbackLogger writes into its "logs".
     */
    public static File getFeedbackDir(Context context) {
        // When external storage is unavailable, getExternalFilesDir returns null and the folder
        // becomes the relative path "feedback".
        return new File(context.getExternalFilesDir(null), "feedback");
    }

    public static String getLogDir(Context context) {
        return new File(getFeedbackDir(context), "logs").getAbsolutePath();
    }

    public static String getLogZipPath(Context context) {
        // The zip sits beside the logs folder, not in it: feedback/logs.zip next to feedback/logs.
        return new File(getFeedbackDir(context), "logs.zip").getAbsolutePath();
    }

    public static int dpToPx(Context context, float dp) {
        // The result is truncated. For example, 1.5 dp at density 1.5 is 2.25 px, returned as 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
