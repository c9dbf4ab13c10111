/*
 * Gathers device, app and locale facts. Most methods go through VideoSDKManager.getApplication(),
 * so the SDK application must be set before they are called; getImei uses the context passed in.
 * The SIM and network operator strings from TelephonyManager are split by countryCode and
 * networkCode into country and network codes. The two fixed MCC lists back isEnglishOperator and
 * isPortugueseOperator. getImei returns null and getAppVersion returns "" when their lookups
 * throw.
 */
package com.cmcm.osvideo.sdk.utilities;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cmcm.osvideo.sdk.VideoSDKManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Device facts sent with requests and reports, read from the SDK's application.
 */
public final class DeviceInfo {
    /**
     * Mobile country codes of English- and Portuguese-speaking countries.
     */
    private static final List<String> ENGLISH_MCC = Arrays.asList("310", "311", "312", "313", "314",
            "315", "316", "302", "234", "235", "272", "505", "530", "404", "405", "406", "655", "621",
            "639", "525", "515");
    private static final List<String> PORTUGUESE_MCC = Arrays.asList("724", "268", "631", "643", "625");

    /**
     * The ANDROID_ID value from secure settings.
     */
    public static String getAid() {
        return Settings.Secure.getString(VideoSDKManager.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Null when the phone state cannot be read.
     */
    public static String getImei(Context context) {
        // Any exception, such as a SecurityException without phone-state permission, gives null.
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersion() {
        Context context = VideoSDKManager.getApplication();
        try {
            // The versionName of the SDK application's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getChannel() {
        return InstallTracker.getChannel(VideoSDKManager.getApplication());
    }

    public static String getCpuCores() {
        // The current processor count as a decimal string, for example "8".
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }

    /**
     * The SIM's mobile country code, "" without a SIM.
     */
    public static String getMcc() {
        // For the SIM operator "310260", this returns "310".
        return countryCode(telephony().getSimOperator());
    }

    public static String getMnc() {
        // For "310260", this returns "260". An operator of exactly three characters gives "".
        return networkCode(telephony().getSimOperator());
    }

    /**
     * The country code of the network the phone is registered on.
     */
    public static String getNetworkMcc() {
        // This can differ from getMcc, for example while roaming.
        return countryCode(telephony().getNetworkOperator());
    }

    public static String getNetworkMnc() {
        return networkCode(telephony().getNetworkOperator());
    }

    /**
     * For example "en_US".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getLanguage() {
        // Only the language part, for example "en" for the locale "en_US".
        return Locale.getDefault().getLanguage();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean isEnglishOperator(String mcc) {
        // An exact string match: "310" matches, but " 310" and null do not.
        return ENGLISH_MCC.contains(mcc);
    }

    public static boolean isPortugueseOperator(String mcc) {
        return PORTUGUESE_MCC.contains(mcc);
    }

    /**
     * An operator code is the 3-digit country code followed by the network code: "310260".
     */
    private static String countryCode(String operator) {
        // Needs at least three characters. Null or a shorter string gives "".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    private static String networkCode(String operator) {
        // Needs more than three characters, so the MNC part is never empty when returned.
        return operator != null && operator.length() > 3 ? operator.substring(3) : "";
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) VideoSDKManager.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
