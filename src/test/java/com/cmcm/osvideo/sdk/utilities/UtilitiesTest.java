/*
 * Checks small helpers, one area per test, under Robolectric: the process type derived from a
 * process name, and network type codes read from a shadowed ConnectivityManager. It also covers
 * duration, location and relative-time text, FileCache and DiskStorage round trips with expiry,
 * MD5 hashes, and removing a delayed runnable from the background thread. The tests share only the
 * application set in setUp, and files go to its files dir.
 */
package com.cmcm.osvideo.sdk.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.loader.FileCache;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.videome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void processTypeFollowsTheProcessNameSuffix() {
        // Chosen by the suffix after ":": none gives the UI process, videosdk, crash and
        // leakcanary each have their own type, and any other suffix gives
        // PROCESS_BACKGROUND_CRASH.
        assertEquals(ProcessUtil.ProcessType.PROCESS_UI, AppUtils.getProcessType("com.cmcm.videome"));
        assertEquals(ProcessUtil.ProcessType.PROCESS_VIDEO_SDK_SERVICE, AppUtils.getProcessType("com.cmcm.videome:videosdk"));
        assertEquals(ProcessUtil.ProcessType.PROCESS_CRASH, AppUtils.getProcessType("com.cmcm.videome:crash"));
        assertEquals(ProcessUtil.ProcessType.PROCESS_LEAK_CANARY, AppUtils.getProcessType("com.cmcm.videome:leakcanary"));
        assertEquals(ProcessUtil.ProcessType.PROCESS_BACKGROUND_CRASH, AppUtils.getProcessType("com.cmcm.videome:other"));
    }

    private int networkType(int type, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type sets no active network (null); otherwise it sets a connected network of
        // the given type and subtype, which getNetworkType then reads back.
        Shadows.shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        return NetworkUtils.getNetworkType(app);
    }

    @Test
    public void networkTypeCodes() {
        // Wi-Fi gives 1, the mobile subtypes EDGE, HSPAP and LTE give 2, 3 and 4, Ethernet gives
        // 0, and no active network gives 5.
        assertEquals(1, networkType(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(2, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(3, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals(4, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(0, networkType(ConnectivityManager.TYPE_ETHERNET, 0));
        assertEquals(5, networkType(-1, 0));
        // Runs after networkType(-1, 0) has left no active network.
        assertFalse(NetworkUtils.isConnected(app));
    }

    @Test
    public void durationAndLocationText() {
        // Seconds become minutes:seconds, with two-digit seconds and no hour field: 3725 s is 62
        // min 5 s, so "62:05".
        assertEquals("0:00", AppUtils.formatDuration(0));
        assertEquals("1:05", AppUtils.formatDuration(65));
        assertEquals("62:05", AppUtils.formatDuration(3725));
        // SCENARIO_RECOMMEND gives "1" on its own and "5" with "DETAIL"; a scenario the code does
        // not know gives null.
        assertEquals("1", AppUtils.getLocation(VideoListFragment.SCENARIO_RECOMMEND, null));
        assertEquals("5", AppUtils.getLocation(VideoListFragment.SCENARIO_RECOMMEND, "DETAIL"));
        assertNull(AppUtils.getLocation("0xffff0404", null));
    }

    @Test
    public void relativeTimeText() {
        Calendar calendar = Calendar.getInstance();
        // One year back gives the single-year string; going two more years back gives three years,
        // formatted with "3".
        calendar.add(Calendar.YEAR, -1);
        assertEquals(app.getString(R.string.time_one_year), CommonUtils.formatRelativeTime(app, calendar.getTimeInMillis()));
        calendar.add(Calendar.YEAR, -2);
        assertEquals(app.getString(R.string.time_years, "3"), CommonUtils.formatRelativeTime(app, calendar.getTimeInMillis()));
    }

    @Test
    public void diskStorageRoundTripAndExpiry() throws Exception {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        // A list stored under a key must come back equal from get.
        FileCache.getInstance().put("video_list_data_test", list);
        assertEquals(list, FileCache.getInstance().get("video_list_data_test"));

        File file = new File(app.getFilesDir(), "short");
        // Written with 1L as the last argument; after a 10 ms sleep the read yields null and the
        // file is gone, so the entry had expired.
        DiskStorage.writeObject(list, file, 1L);
        Thread.sleep(10);
        assertNull(DiskStorage.readObject(file));
        assertFalse(file.exists());
    }

    @Test
    public void md5OfKnownInput() throws Exception {
        // The standard MD5 test vector for "abc"; a file holding the same UTF-8 bytes must give
        // the same hash.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.hashString("abc"));
        File file = new File(app.getFilesDir(), "abc");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.hashFile(file));
    }

    @Test
    public void removeCallbacksTakesTheRunnableOffTheThreadItWasPostedTo() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        // Posted with a 60 s delay, so it is still pending when checked; removal must find it on
        // the handler of the same thread.
        ThreadUtils.post(ThreadUtils.THREAD_BACKGROUND, runnable, 60000L);
        assertTrue(ThreadUtils.getHandler(ThreadUtils.THREAD_BACKGROUND).hasCallbacks(runnable));
        ThreadUtils.removeCallbacks(ThreadUtils.THREAD_BACKGROUND, runnable);
        assertFalse(ThreadUtils.getHandler(ThreadUtils.THREAD_BACKGROUND).hasCallbacks(runnable));
    }
}
