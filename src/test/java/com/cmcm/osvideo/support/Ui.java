package com.cmcm.osvideo.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

/**
 * A person's tap: the app drops taps closer than 600 ms apart by the wall clock (ClickThrottle),
 * which Robolectric does not fake, so each tap waits that long first.
 */
public final class Ui {

    public static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
