package com.cmcm.osvideo.sdk.loader;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.android.volley.VolleyError;

import org.robolectric.Shadows;

/**
 * Callback of a test: keeps the first outcome and waits for it while running the main looper,
 * where the requests deliver.
 */
final class Capture<T> implements Callback<T> {
    /**
     * Only the first outcome is kept; any later success or error is ignored once done is set.
     */
    private boolean done;
    private T result;
    private VolleyError error;

    @Override
    public void onSuccess(ORequest<T> request, T result) {
        if (!done) {
            this.result = result;
            done = true;
        }
    }

    @Override
    public void onError(ORequest<T> request, VolleyError error) {
        if (!done) {
            this.error = error;
            done = true;
        }
    }

    /**
     * The result, failing the test on an error or after 10 s.
     */
    T await() {
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return done;
            }
        });
        if (error != null) {
            fail("request failed: " + error);
        }
        // This can be null when the request succeeded with a null result.
        return result;
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Runs the main looper about every 10 ms until the condition holds or 10 s pass. The sleep
     * gives other threads time to hand back their results, and the final assert fails the test on
     * timeout.
     */
    static void idleUntil(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.holds());
    }
}
