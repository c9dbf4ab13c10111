package com.cmcm.osvideo.sdk.utilities;

import android.graphics.Typeface;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.VideoSDKManager;

/**
 * The app's two typefaces from assets/fonts: text.ttf for labels and toolbar titles, title.ttf
 * for the large page title. Loaded by init and again on first use after release.
 */
public final class FontUtils {
    private static Typeface textFont = null;
    private static Typeface titleFont = null;

    public static synchronized void init() {
        if (textFont == null) {
            textFont = Typeface.createFromAsset(VideoSDKManager.getApplication().getAssets(), "fonts/text.ttf");
            titleFont = Typeface.createFromAsset(VideoSDKManager.getApplication().getAssets(), "fonts/title.ttf");
        }
    }

    public static void applyFont(TextView textView) {
        init();
        textView.setTypeface(textFont);
    }

    public static void applyTitleFont(TextView textView) {
        init();
        textView.setTypeface(titleFont);
    }

    public static synchronized void release() {
        textFont = null;
        titleFont = null;
    }
}
