package com.cmcm.osvideo.support;

import static org.junit.Assert.assertTrue;

import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Waits for the app's own worker threads (ThreadUtils), which run for real beside the test.
 */
public final class AppThreads {

    /**
     * Returns once the thread has run what was posted to it so far (and is due by the clock).
     */
    public static void waitFor(int threadId) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // A task posted after the others runs once they have, so its countdown marks them done.
        ThreadUtils.post(threadId, new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Fails the test after 20 s instead of hanging.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }
}
