/*
 * Checks crash handling under Robolectric: a crash on a worker thread is written by
 * CrashController into the log directory and still reaches the handler that was the default before
 * init, and LogActivity lists the log files, narrows them by its filter text and opens one in a
 * dialog. setUp saves the default uncaught-exception handler and tearDown puts it back, so
 * handlers set during a test do not reach other tests. setUp also marks storage mounted and sets
 * the save path before any init call.
 */
package com.alterel.base.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListView;

import com.cmcm.videome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashControllerTest {

    // CrashLogger keeps the log directory of its first use, so every test uses the same root.
    private static final File ROOT = new File("target", "crash-test-" + System.nanoTime());

    /**
     * The default handler as found before each test; the first test also expects it to be the
     * CrashController set up at app start.
     */
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void setUp() {
        original = Thread.getDefaultUncaughtExceptionHandler();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CrashHandlerSDK.INSTANCE.setFileSavePath(ROOT.getPath());
    }

    @After
    public void tearDown() {
        // Restores the saved handler, so the one a test installed, and whatever init chained onto
        // it, does not handle crashes in later tests.
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void crashIsWrittenToTheLogDirectoryAndThePreviousHandlerStillRuns() throws Exception {
        // OApplication installed the handler when the app started.
        assertTrue(original instanceof CrashController);
        final List<Throwable> previous = new ArrayList<Throwable>();
        // Installed before init, so init finds this one as the previous handler; the list records
        // each crash passed on to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                previous.add(ex);
            }
        });
        // The file name prefix set here shows up in the file checked below, crash0.xlog.
        CrashHandlerSDK.INSTANCE.setLogFileName("crash").init(RuntimeEnvironment.getApplication(), "45");

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom in worker");
            }
        });
        worker.start();
        // join returns only after the worker has ended, which is after its uncaught-exception
        // handlers ran, so the checks below see the log and the list already filled.
        worker.join();

        assertEquals(1, previous.size());
        assertEquals("boom in worker", previous.get(0).getMessage());
        StringBuilder logs = new StringBuilder();
        // Reads every file in the directory into one string, so the check does not depend on which
        // file holds the entry.
        for (File file : new File(CrashController.getInstance().getLogDirPath()).listFiles()) {
            logs.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        // The entry holds the tag in brackets, a slash, then the thread name, e.g. "[crash]/
        // Thread-3" for a worker named by default.
        assertTrue(logs.toString(), logs.toString().contains("[crash]/ " + worker.getName()));
        assertTrue(logs.toString().contains("IllegalStateException: boom in worker"));
        assertTrue(new File(CrashController.getInstance().getLogDirPath(), "crash0.xlog").isFile());
    }

    @Test
    public void logListShowsTheFilesAndTheFilterNarrowsIt() throws Exception {
        // init without setLogFileName; the directory is still under ROOT, shared with the other
        // test.
        CrashHandlerSDK.INSTANCE.init(RuntimeEnvironment.getApplication(), "45");
        File dir = new File(CrashController.getInstance().getLogDirPath());
        dir.mkdirs();
        // One empty and one non-empty file; files left by the other test may also be there, which
        // is why the expected count below is read from the directory.
        new File(dir, "a-test.log").createNewFile();
        Files.write(new File(dir, "b-test.log").toPath(), "[crash]/ main".getBytes("UTF-8"));

        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.crash_log_list);
        assertEquals(dir.listFiles().length, list.getAdapter().getCount());

        // The adapter count drops to the names containing "b-test" as soon as the text is set.
        activity.filterInput.setText("b-test");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("b-test.log", ((File) list.getAdapter().getItem(0)).getName());

        // Tapping a log opens it.
        list.performItemClick(null, 0, 0);
        // The dialog's title is the file name and its message the file's contents.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("b-test.log", shadowOf(dialog).getTitle().toString());
        assertEquals("[crash]/ main", shadowOf(dialog).getMessage().toString());
    }
}
