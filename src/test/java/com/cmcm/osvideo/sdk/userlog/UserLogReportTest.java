/*
 * Checks the user-behaviour log's queue and upload path against Backend, and that its dispatcher
 * survives a consumer that throws. The first test starts the log pipeline and blocks all HTTP
 * through a JVM-wide CookieHandler, so one flush fails and the events must stay in queue files. It
 * then lifts the block and flushes again, expecting one report per table and no files left. The
 * second test needs no Android setup: it feeds a bad and a good element to an AsyncDispatcher and
 * waits for the good one.
 */
package com.cmcm.osvideo.sdk.userlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.userlog.kinfoc.InfocFileManager;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.AsyncDispatcher;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.Consumer;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.DispatcherBuilder;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.VirtualCommonBase;
import com.cmcm.osvideo.sdk.utilities.LauncherPrefs;
import com.cmcm.osvideo.support.AppThreads;
import com.cmcm.osvideo.support.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserLogReportTest {

    /** Makes every HTTP request of the JVM fail on the client side, as when the network is down. */
    private static final CookieHandler NETWORK_DOWN = new CookieHandler() {
        @Override
        public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
            // HttpURLConnection asks the default CookieHandler for cookies before sending, so
            // throwing here makes that request fail before it goes out.
            throw new IOException("network down");
        }

        @Override
        public void put(URI uri, Map<String, List<String>> headers) {
        }
    };

    private static List<String> infocReports() {
        List<String> infoc = new ArrayList<String>();
        // Filters a copy of the report list to infoc entries and strips each entry's first line,
        // the host line.
        for (String report : new ArrayList<String>(Backend.reports())) {
            if (report.startsWith("infoc.example/")) {
                infoc.add(report.substring(report.indexOf('\n') + 1));
            }
        }
        return infoc;
    }

    @Test
    public void eventsAreQueuedPerTableKeptOnAFailedUploadAndReceivedOnTheNextFlush() throws Exception {
        Backend.start();
        VideoSDKManager.setApplication(RuntimeEnvironment.getApplication());
        LauncherPrefs.getInstance().markFirstLauncherReportDone();
        UserLog.init();
        // One flush and wait beforehand sends anything queued earlier, so the count taken next is
        // a clean base.
        UserLog.flushReports();
        AppThreads.waitFor(3);
        // the queue lives in the files of the application the log pipeline was started with
        Application app = VirtualCommonBase.getInstance().getApplication();
        int before = infocReports().size();

        CookieHandler original = CookieHandler.getDefault();
        // The default handler is JVM-wide; it is restored in finally so a failed assert cannot
        // leave later tests offline.
        CookieHandler.setDefault(NETWORK_DOWN);
        try {
            UserLog.onClick(false, "videogb_page_change", "location", "1");
            UserLog.onClick(false, "videogb_click_report", "cmsid", "c1", "videoid", "v1", "origin", "2");
            UserLog.onClick(false, "videogb_page_change", "location", "4");
            UserLog.flushReports();
            AppThreads.waitFor(3);
            // Three events in two tables: nothing reaches the host, and the failed upload leaves
            // two queue files, one per table.
            assertEquals(before, infocReports().size());
            assertEquals(2, InfocFileManager.countInfocFiles(app, 0));
        } finally {
            CookieHandler.setDefault(original);
        }

        UserLog.flushReports();
        AppThreads.waitFor(3);
        // Two reports, one per table; events of the same table share one report, one line each
        // ending in "\n", in the order they were logged.
        List<String> received = infocReports().subList(before, infocReports().size());
        assertEquals(2, received.size());
        assertTrue(received.contains("table=videogb_page_change&location=1\ntable=videogb_page_change&location=4\n"));
        assertTrue(received.contains("table=videogb_click_report&cmsid=c1&videoid=v1&origin=2\n"));
        // Files that were sent are deleted.
        assertEquals(0, InfocFileManager.countInfocFiles(app, 0));

        // An event sent with useSendEvent goes out at once, without a flush.
        UserLog.onClick(true, "videogb_page_staytime", "staytime", "5", "location", "1");
        AppThreads.waitFor(3);
        assertTrue(infocReports().contains("table=videogb_page_staytime&staytime=5&location=1\n"));
    }

    @Test
    public void theDispatcherGoesOnAfterTheConsumerFailsOnOneElement() throws Exception {
        final CountDownLatch handled = new CountDownLatch(1);
        AsyncDispatcher<String> dispatcher = new DispatcherBuilder<String>().setConsumer(new Consumer<String>() {
            @Override
            public void accept(String element) {
                // Only "good" counts the latch down, so await returns true within 5 s only if the
                // dispatcher went on after the exception thrown for "bad". On timeout it returns
                // false and the assert fails.
                if (element.equals("bad")) {
                    throw new IllegalStateException(element);
                }
                handled.countDown();
            }
        }).build();
        dispatcher.enqueue("bad");
        dispatcher.enqueue("good");
        assertTrue(handled.await(5, TimeUnit.SECONDS));
    }
}
