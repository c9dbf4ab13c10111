package com.cmcm.osvideo.view;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.cmcm.osvideo.sdk.service.OSService;
import com.cmcm.videome.R;

/**
 * Base of the app's screens: slide transitions, and the stay time of a session, which lasts from
 * the first of these screens coming on screen to the last one leaving it.
 */
public class StayTimeActivity extends FragmentActivity {
    /**
     * Started screens of this kind; moving from one to the next starts the new one before the old
     * one stops, so the count only reaches 0 when the app leaves the screen.
     */
    private static int startedCount = 0;
    /**
     * Static, so one clock is shared by every screen of this kind.
     */
    private static long sessionStartTime = 0;

    @Override
    protected void onStart() {
        super.onStart();
        // Post-increment tests the old count: only the first screen to start sets the clock.
        if (startedCount++ == 0) {
            sessionStartTime = System.currentTimeMillis();
        }
    }

    /**
     * The session's whole seconds go to OSService, which logs videogb_staytime_session.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Pre-decrement tests the new count: only the last screen to stop reports.
        if (--startedCount == 0) {
            Intent intent = new Intent("com.cmcm.osvideo.sdk.service.OSService.ACTION_STAYTIME_REPORT");
            intent.setClass(this, OSService.class);
            // Integer division drops the remainder: 2999 ms is reported as 2.
            intent.putExtra("staytime", (System.currentTimeMillis() - sessionStartTime) / 1000L);
            startService(intent);
        }
    }

    /**
     * Called right after startActivity: the new screen slides in from the right.
     */
    public void applyForwardTransition() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Called right after finish: the screen below slides back in from the left.
     */
    public void applyBackTransition() {
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
