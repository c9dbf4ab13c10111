package com.cmcm.osvideo.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A person's tap: the app drops taps closer than 600 ms apart by the wall clock (ClickThrottle),
 * which Robolectric does not fake, so each tap waits that long first.
 */
public final class Ui {

    public static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        awaitNextMillisecond();
        view.performClick();
        // Runs what the click posted before tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the wall clock to turn to a new millisecond. The player panel checks the throttle
     * twice per tap and drops the tap when the clock turns between the two checks, so a tap starts
     * just after a turn.
     */
    public static void awaitNextMillisecond() {
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() == now) {
            // Thread.onSpinWait needs Java 9 or later.
            Thread.onSpinWait();
        }
    }

    /**
     * A finger drag from one height to another over the view that ends still, so a list stops
     * without a fling.
     */
    public static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Going from 300 to 200, the moves land at 290, 280, … 200, 10 ms apart.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        // A last move at the same height 990 ms later makes the release speed zero.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1001, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
