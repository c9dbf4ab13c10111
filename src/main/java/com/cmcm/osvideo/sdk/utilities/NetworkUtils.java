/*
 * Reads the active network from ConnectivityManager. getNetworkType maps it to a numeric code and
 * isConnected to a boolean. showNetworkToast builds on isConnected and shows a toast on the SDK
 * application's context when offline. When there is no ConnectivityManager, it counts as no
 * connection.
 */
package com.cmcm.osvideo.sdk.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.videome.R;

public final class NetworkUtils {

    /**
     * 1 wifi, 2 2G, 3 3G, 4 4G, 5 no connection, 0 any other connection.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Checked before the type, so a Wi-Fi network that is not connected reports 5, not 1.
        if (info == null || !info.isConnected()) {
            return 5;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Non-mobile types such as Ethernet or Bluetooth give 0.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // Mobile subtypes are grouped by generation; for example, HSPAP gives 3 and LTE gives 4.
        // Any subtype not listed here, unknown ones included, gives 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 0;
        }
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when online; otherwise shows the no-network toast and returns false.
     */
    public static boolean showNetworkToast() {
        Context context = VideoSDKManager.getApplication();
        if (isConnected(context)) {
            return true;
        }
        // Toast needs a thread with a Looper, so call this from the main thread.
        Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        return false;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager gives null, which callers treat as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
