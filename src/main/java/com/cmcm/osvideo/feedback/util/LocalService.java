/*
 * Runs a feedback upload in the background. startUpload packs the message, contact details, type
 * and image paths into an intent. onHandleIntent, on the IntentService worker thread, zips the
 * logs, gathers device and app fields into a form map, picks a log file and up to three images,
 * and posts them with ReportSender.upload. The response and elapsed time become a ReportResult,
 * passed to the FeedbackCallback that a bound client set through ServiceBinder, if there is one.
 */
package com.cmcm.osvideo.feedback.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.osvideo.feedback.activity.FeedbackCallback;
import com.cmcm.osvideo.feedback.activity.FeedbackConfig;
import com.cmcm.osvideo.sdk.userlog.LogFile;
import com.cmcm.osvideo.sdk.userlog.kinfoc.ReportSender;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.utilities.DensityUtils;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.utilities.DeviceInfo;
import com.cmcm.osvideo.sdk.utilities.MemoryUtils;
import com.cmcm.osvideo.utilities.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class LocalService extends IntentService {
    /**
     * Written through ServiceBinder.setCallback by a bound client and read on the worker thread
     * after each upload; while null, results are dropped.
     */
    FeedbackCallback feedbackListener = null;

    public LocalService() {
        super("LocalService");
    }

    public static void startUpload(Context context, String content, String contactType, String contactAccount, String[] uploadImagePaths, String type) {
        Intent intent = new Intent();
        intent.setClass(context, LocalService.class);
        intent.putExtra(":content", content);
        intent.putExtra(":app_id", 12);
        intent.putExtra(":contactType", contactType);
        intent.putExtra(":contactAccount", contactAccount);
        intent.putExtra(":type", type);
        intent.putExtra(":uploadImagePaths", uploadImagePaths);
        intent.setAction("com.alterel.service.ACTION_UPLOAD_FEEDBACK_AND_LOGS");
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder pointing back at this service, so setCallback reaches this
        // shared field.
        return new ServiceBinder(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and intents with any other action are ignored.
        if (intent != null && "com.alterel.service.ACTION_UPLOAD_FEEDBACK_AND_LOGS".equals(intent.getAction())) {
            int imageCount = 0;
            boolean hasImage = false;
            long startTime = System.currentTimeMillis();
            String content = intent.getStringExtra(":content");
            String contactType = intent.getStringExtra(":contactType");
            String contactAccount = intent.getStringExtra(":contactAccount");
            String type = intent.getStringExtra(":type");
            String[] imagePaths = intent.getStringArrayExtra(":uploadImagePaths");
            // Zips the logs before the size check below reads the zip at getLogZipPath.
            AppUtils.zipFeedbackLogs(this);
            HashMap<String, String> commonHashMap = new HashMap<>();
            commonHashMap.put("content", content);
            commonHashMap.put("im_type", contactType);
            commonHashMap.put("im_account", contactAccount);
            commonHashMap.put("model", Build.MODEL);
            commonHashMap.put("type", type);
            commonHashMap.put("sysversion", Build.VERSION.RELEASE);
            commonHashMap.put("version", FeedbackConfig.getInstance().buildFeedbackInfo().version);
            commonHashMap.put("mcc", FeedbackConfig.getInstance().buildFeedbackInfo().mcc);
            commonHashMap.put("uuid", FeedbackConfig.getInstance().buildFeedbackInfo().uuid);
            commonHashMap.put("android_id", FeedbackConfig.getInstance().buildFeedbackInfo().androidId);
            commonHashMap.put("syslang", Locale.getDefault().getLanguage());
            commonHashMap.put("app_id", FeedbackConfig.getInstance().getChannel());
            commonHashMap.put("mem", String.valueOf(MemoryUtils.getTotalMemory() / 1024));
            commonHashMap.put("cores", DeviceInfo.getCpuCores());
            commonHashMap.put("dpi", String.valueOf(CommonUtils.getDensityDpi(null)));

            String vga;
            {
                int width = ScreenUtils.getScreenWidth();
                int height = ScreenUtils.getScreenHeight();
                // Width comes first, so a 1080 by 1920 screen gives "1080x1920"; String.format
                // here uses the default locale for the digits.
                vga = String.format("%dx%d", width, height);
            }
            commonHashMap.put("vga", vga);
            String screen;
            {
                screen = String.valueOf(DensityUtils.getScreenSize());
                // Values longer than four characters are cut to three: a size printed as 5.456 is
                // sent as 5.4, while 5.45 stays whole.
                if (screen.length() > 4) {
                    screen = screen.substring(0, 3);
                }
            }
            commonHashMap.put("screen", screen);
            // Slot 0 holds the log, slots 1..3 the attached images
            LogFile[] logAndImage = new LogFile[4];
            LogFile log = new LogFile();
            File file = null;
            if (FeedbackConfig.getLogZipPath(this) != null) {
                file = new File(FeedbackConfig.getLogZipPath(this));
                // A zip over 4194304 bytes is dropped, so the upload falls back to the system.info
                // file in getLogDir.
                if (file.length() > 4194304) {
                    file = null;
                    Log.w("LocalService", "log file exceeds 2MB!");
                }
            }
            if (file == null || !file.exists()) {
                if (Environment.getExternalStorageDirectory() != null) {
                    log.setFile(new File(FeedbackConfig.getLogDir(this) + "/" + "system.info"));
                }
            } else {
                log.setFile(file);
            }
            log.setDescription("log");
            // The log goes into slot 0 only if its file exists and is non-empty; the havelog field
            // tells the server which case applied.
            if (!log.getFile().exists() || log.getFile().length() <= 0) {
                commonHashMap.put("havelog", "no");
            } else {
                logAndImage[0] = log;
                commonHashMap.put("havelog", "yes");
            }
            if (imagePaths != null && imagePaths.length > 0) {
                for (int i = 0; i < imagePaths.length; i++) {
                    String image = imagePaths[i];
                    if (!TextUtils.isEmpty(image)) {
                        LogFile logImage = new LogFile();
                        logImage.setFile(new File(image));
                        String desc;
                        // Paths at index 0, 1 and 2 are labelled image_0 to image_2 and stored in
                        // slots 1 to 3.
                        switch (i) {
                            case 0:
                                desc = "image_0";
                                break;
                            case 1:
                                desc = "image_1";
                                break;
                            case 2:
                                desc = "image_2";
                                break;
                            default:
                                desc = "image";
                                break;
                        }
                        logImage.setDescription(desc);
                        // A missing or empty file is left out of the array, yet it is still
                        // counted in image_num and haveimage, which depend only on the path being
                        // non-empty.
                        if (logImage.getFile().exists() && logImage.getFile().length() > 0) {
                            logAndImage[i + 1] = logImage;
                        }
                        imageCount++;
                        hasImage = true;
                    }
                }
            }
            // With no non-empty path, haveimage and image_num are left out of the form rather than
            // sent as no or 0.
            if (hasImage) {
                commonHashMap.put("haveimage", "yes");
                commonHashMap.put("image_num", imageCount + "");
            }
            String response = ReportSender.upload("https://feedback.example/report", commonHashMap, logAndImage);
            // startTime was taken before zipping, so the elapsed time in ReportResult covers
            // zipping, field gathering and the upload.
            ReportResult result = new ReportResult(response, startTime);
            if (feedbackListener != null) {
                feedbackListener.onResult(result);
            }
        }
    }
}
