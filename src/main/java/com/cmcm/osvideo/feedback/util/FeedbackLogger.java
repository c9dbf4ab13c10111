/*
 * A process-wide singleton that sets up java.util.logging to rolling files under the feedback
 * directory's logs folder. It also writes a plain-text device summary to logs/system.info. The
 * constructor, run once from the static initializer, registers a PackageReceiver for package
 * installs. That receiver can set closed and drop logger, after which initLogger no longer creates
 * a logger. dumpSystemInfo calls initLogger before collecting device, build and FeedbackInfo
 * values, so a failed logger setup also stops the summary from being written.
 */
package com.cmcm.osvideo.feedback.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.feedback.activity.FeedbackConfig;
import com.cmcm.osvideo.feedback.activity.FeedbackInfo;
import com.cmcm.osvideo.sdk.utilities.DeviceInfo;
import com.cmcm.osvideo.sdk.utilities.SystemProperties;
import com.cmcm.osvideo.utilities.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class FeedbackLogger {
    /**
     * Shared with LogFormatter, which synchronizes its own use of this single instance.
     */
    public static SimpleDateFormat dateFormat;
    private static FeedbackLogger instance;

    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        instance = new FeedbackLogger();
    }

    private Context context;
    Logger logger;
    private File logDir = null;
    private File infoFile = null;
    private FileHandler fileHandler;
    private PackageReceiver packageReceiver;

    /**
     * Set by PackageReceiver; once true, initLogger returns without building a logger, and nothing
     * in this class sets it back.
     */
    boolean closed = false;

    private FeedbackLogger() {
        this.context = OApplication.getInstance();
        this.fileHandler = null;
        this.logger = null;
        this.logDir = new File(FeedbackConfig.getFeedbackDir(this.context), "logs");
        this.infoFile = new File(this.logDir, "system.info");
        // Always true in the constructor, so the receiver is registered exactly once, when the
        // static initializer creates the singleton.
        if (this.packageReceiver == null) {
            this.packageReceiver = new PackageReceiver(this);
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // ACTION_PACKAGE_ADDED is delivered with a package: URI, so without this data scheme
            // the filter would match nothing.
            intentFilter.addDataScheme("package");
            this.context.registerReceiver(this.packageReceiver, intentFilter);
        }
    }

    private synchronized void initLogger() {
        // A logger built earlier is kept, and after closed is set no new one is made, so repeated
        // dumpSystemInfo calls don't stack extra handlers.
        if (this.logger != null || this.closed) {
            return;
        }
        try {
            if (!this.logDir.exists() && this.logDir.mkdirs()) {
                System.err.println("CM LOG");
            }
            final LogFormatter formatter = new LogFormatter();
            (this.fileHandler = new FileHandler(this.logDir.getAbsolutePath() + "/%g" + ".xlog", 512000, 3, true)).setLevel(Level.ALL);
            this.fileHandler.setFormatter(formatter);
            this.logger = Logger.getLogger("cm.log.default");
            this.logger.addHandler(this.fileHandler);
        } catch (Exception ex) {
            this.logger = null;
            this.fileHandler = null;

            // Any setup failure resets both fields, so a later call can retry, and becomes an
            // unchecked exception; dumpSystemInfo catches it and skips writing the summary.
            throw new IllegalStateException("cm operation logger init faild! error:" + ex);
        }
    }

    public static synchronized FeedbackLogger getInstance() {
        return FeedbackLogger.instance;
    }

    public final void dumpSystemInfo() {
        try {
            this.initLogger();
            final Context appContext = OApplication.getInstance();
            final FeedbackInfo info = FeedbackConfig.getInstance().buildFeedbackInfo();
            final StringBuilder sb = new StringBuilder();
            sb.append("DeviceModel:  ").append(SystemProperties.getSystemProperty("ro.product.model", "unknown")).append("\n");
            sb.append("fingerprint:   ").append(SystemProperties.getSystemProperty("ro.build.fingerprint", "unknown")).append("\n");
            sb.append("SystemVersion:").append(SystemProperties.getSystemProperty("ro.build.version.release", "unknown")).append("\n");
            final StringBuilder append = sb.append("checkRoot:    ");
            Object value;
            // Each FeedbackInfo field falls back to "unknown" when info is null, or for strings
            // when the value is empty; rooted is printed as-is whenever info exists.
            if (info != null) {
                value = info.rooted;
            } else {
                value = "unknown";
            }
            append.append(value).append("\n");
            sb.append("Launcher:     ").append(getDefaultLauncher(appContext)).append("\n");
            sb.append("Launcher Pkg:     ").append(AppUtils.getLauncherPackage(appContext)).append("\n");
            sb.append("Version:    ").append((info != null && !TextUtils.isEmpty(info.version)) ? info.version : "unknown").append("\n");
            sb.append("aid:          ").append(DeviceInfo.getAid()).append("\n");
            sb.append("prodid:       ").append((info != null && !TextUtils.isEmpty(info.productId)) ? info.productId : "unknown").append("\n");
            sb.append("lang:         ").append(appContext.getResources().getConfiguration().locale.getLanguage()).append("\n");
            sb.append("cn:           ").append((info != null && !TextUtils.isEmpty(info.channel)) ? info.channel : "unknown").append("\n");
            sb.append("sdk:          ").append(SystemProperties.getSystemProperty("ro.build.version.sdk", "unknown")).append("\n");
            sb.append("did:          ").append((info != null && !TextUtils.isEmpty(info.deviceId)) ? info.deviceId : "unknown").append("\n");
            sb.append("mcc:           ").append((info != null && !TextUtils.isEmpty(info.mcc)) ? info.mcc : "unknown").append("\n");
            sb.append("android_id:           ").append((info != null && !TextUtils.isEmpty(info.androidId)) ? info.androidId : "unknown").append("\n");
            AppUtils.writeText(sb.toString(), this.infoFile, false);
        } catch (Exception ex) {
            // Failures are printed and swallowed, so callers never see an exception; an exception
            // before the write leaves infoFile untouched.
            ex.printStackTrace();
        }
    }

    // Label of the default home app, "" for the system resolver, null if it cannot be resolved
    private static String getDefaultLauncher(final Context context) {
        if (context == null) {
            return null;
        }
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || resolveInfo.activityInfo == null || resolveInfo.activityInfo.packageName == null) {
            return null;
        }
        // Resolving to the "android" package means no default home app is chosen and the system
        // chooser would handle HOME.
        if (resolveInfo.activityInfo.packageName.equals("android")) {
            return "";
        }
        // Otherwise reports the home activity's user-visible label, not its package name.
        return resolveInfo.activityInfo.loadLabel(packageManager).toString();
    }
}
