package com.cmcm.osvideo.sdk.utilities;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Needs no context: it reads the system display metrics.
 */
public final class DensityUtils {

    /**
     * Rounded to the nearest pixel: 2 dp at density 2.75 gives 6 px.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * getDensity());
    }

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Screen diagonal in inches.
     */
    public static double getScreenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
    }
}
