/*
 * Drives the app under Robolectric the way the launcher starts it, with the backend started before
 * each test. It checks where the launcher activity routes: to the login form on a first run, and
 * to the startup screen once a login token is stored or the first launch is marked done. From the
 * startup screen it checks the one-second handoff to the main screen. It also covers the main
 * screen's four tabs and its back-key handling. Each screen comes from an explicit intent:
 * `launch` resolves the launcher, `open` builds the activity, and `next` advances the looper and
 * takes the next started intent. `tearDown` then destroys any main screen that is still held.
 */
package com.cmcm.osvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcm.osvideo.cmlogin.CmLoginActivity;
import com.cmcm.osvideo.fragments.DiscoveryFragment;
import com.cmcm.osvideo.fragments.MeInfoFragment;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.fragments.RecommendFragment;
import com.cmcm.osvideo.sdk.utilities.LauncherPrefs;
import com.cmcm.osvideo.support.Backend;
import com.cmcm.osvideo.support.MainScreen;
import com.cmcm.osvideo.support.Ui;
import com.cmcm.videome.R;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app as the manifest starts it: the launcher's routing, the main screen's tabs and its back
 * key.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Set in `setUp` before every test; both `launch` and `next` read started intents from its
     * shadow.
     */
    private Application app;
    /**
     * Holds every controller that `open` builds, in order, so that `tearDown` can find the main
     * screens a test left running.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();

    @Before
    public void setUp() {
        // Runs before each test and ahead of any screen the test opens.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The main screen keeps itself in a static; a new test starts without it.
        for (ActivityController<? extends Activity> controller : started) {
            // Only main-screen controllers are torn down, and only while
            // `OSVideoActivity.getInstance()` still returns one. The pause, stop and destroy calls
            // run the lifecycle back down from the resumed state that `setup` left.
            if (controller.get() instanceof OSVideoActivity && OSVideoActivity.getInstance() != null) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Lets the main looper run for the given looper time, then returns the next started screen. */
    private Intent next(long millis) {
        // Advances the looper clock by `millis` and runs every task due by then; with 0 it runs
        // only tasks that are already due. `getNextStartedActivity` consumes the intent it returns
        // and gives null when none is pending, so each started screen is seen once.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity open(Intent intent) throws Exception {
        // The class is loaded from the intent's component, so the intent must be explicit. `setup`
        // takes the activity through create, start and resume, so its views exist once this
        // returns.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Starts the launcher activity the manifest names; returns the screen it opens. */
    private Intent launch() throws Exception {
        // An implicit main/launcher intent limited to this package, so the package manager
        // resolves the activity the manifest marks as launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        // Makes the intent explicit, which `open` needs in order to load the class.
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // The launcher activity only routes: it starts one screen and finishes itself during
        // `setup`, so `next(0)` can pick up that screen without advancing the clock.
        assertTrue(open(intent).isFinishing());
        return next(0);
    }

    /**
     * Fails on a null intent before comparing, and compares fully qualified class names.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** A later launch, in a new process: through the startup screen to the main screen. */
    private OSVideoActivity openMain() throws Exception {
        // With the first launch marked done, the launcher routes to the startup screen instead of
        // the login form.
        LauncherPrefs.getInstance().markFirstLauncherDone();
        Intent startup = launch();
        assertOpens(StartupActivity.class, startup);
        open(startup);
        // One second of looper time covers the startup screen's delay, which the next test pins
        // between 900 and 1000 ms.
        Intent main = next(1000);
        assertOpens(OSVideoActivity.class, main);
        return (OSVideoActivity) open(main);
    }

    @Test
    public void firstRunLogsInThenOpensTheMainScreenAndARelaunchOpensItDirectly() throws Exception {
        // The application started as the UI process (only that one sets up Facebook).
        assertTrue(FacebookSdk.isInitialized());
        // Nothing is marked or stored yet, so this counts as a first run and the launcher routes
        // to the login form.
        Intent login = launch();
        assertOpens(CmLoginActivity.class, login);
        // The login form is the first child of the content view: child 0 takes the name, child 1
        // the e-mail, and child 2 is the button.
        ViewGroup form = (ViewGroup) ((ViewGroup) open(login).findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("ann");
        ((EditText) form.getChildAt(1)).setText("ann@example.com");
        form.getChildAt(2).performClick();
        // No looper time is needed, because the click starts the main screen directly.
        Intent main = next(0);
        assertOpens(OSVideoActivity.class, main);
        open(main);

        // After the login, a second launch skips both the login form and the startup screen.
        assertOpens(OSVideoActivity.class, launch());
    }

    @Test
    public void aFirstRunWithALoginKeptGoesThroughTheStartupScreen() throws Exception {
        // A stored token in the `cm_login` preferences is enough, even without the first-launch
        // mark, to route to the startup screen.
        app.getSharedPreferences("cm_login", 0).edit().putString("token", "t").commit();
        assertOpens(StartupActivity.class, launch());
    }

    @Test
    public void aNewProcessShowsTheStartupScreenForOneSecond() throws Exception {
        LauncherPrefs.getInstance().markFirstLauncherDone();
        Intent startup = launch();
        assertOpens(StartupActivity.class, startup);
        Activity activity = open(startup);
        TextView name = (TextView) activity.findViewById(R.id.text_app_name);
        assertEquals(app.getString(R.string.app_name), name.getText().toString());
        assertNotNull(name.getTypeface());
        // Nothing starts in the first 900 ms, and the main screen starts within the next 100, so
        // the delay falls in (900, 1000] ms.
        assertNull(next(900));
        assertOpens(OSVideoActivity.class, next(100));
        assertTrue(activity.isFinishing());
    }

    private static void tap(OSVideoActivity activity, int id) throws InterruptedException {
        Ui.tap(activity.findViewById(id));
    }

    private static void assertShows(OSVideoActivity activity, int tab, Class<?> fragment) {
        // Checks the fragment currently shown, then checks that exactly the given tab's view is
        // selected and the other three are not.
        assertTrue(fragment.isInstance(VideoSDKManager.getInstance().findCurrentFragment(false)));
        for (int id : new int[]{R.id.os_video_home, R.id.os_video_follow, R.id.os_video_discovery, R.id.os_video_me}) {
            assertEquals(id == tab, activity.findViewById(id).isSelected());
        }
    }

    private static int firstShown(RecyclerView list) {
        // Lets pending layout after a scroll run before the first attached child's adapter
        // position is read as the first visible row.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return list.getChildAdapterPosition(list.getChildAt(0));
    }

    @Test
    public void theTabsSwitchTheirScreensAndASecondTapOnHomeScrollsUp() throws Exception {
        OSVideoActivity activity = openMain();
        assertShows(activity, R.id.os_video_home, RecommendFragment.class);
        // The home feed comes from the backend stand-in, on the app's own threads, and shows
        // after its spinner's second.
        RecyclerView feed = MainScreen.listOf(VideoSDKManager.getInstance().findCurrentFragment(false).getView());
        // Each round sleeps 50 ms in real time for the app's threads and advances the looper by 50
        // ms. That gives at most 200 rounds, about 10 s, stopping early once the feed holds 5
        // items.
        for (int i = 0; i < 200 && feed.getAdapter().getItemCount() < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        // Scrolling to the last item moves the first visible row off 0, so the second tap on Home
        // has something to scroll back.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        assertTrue(firstShown(feed) > 0);
        tap(activity, R.id.os_video_home);
        assertEquals(0, firstShown(feed));

        tap(activity, R.id.os_video_discovery);
        assertShows(activity, R.id.os_video_discovery, DiscoveryFragment.class);
        tap(activity, R.id.os_video_me);
        assertShows(activity, R.id.os_video_me, MeInfoFragment.class);
        tap(activity, R.id.os_video_follow);
        // The follow tab is identified by its fragment tag rather than by its class.
        assertEquals("FOLLOW", VideoSDKManager.getInstance().findCurrentFragment(false).getTag());
        assertTrue(activity.findViewById(R.id.os_video_follow).isSelected());
        // the follow tab's answer (nothing followed: guess-you-like) lands before the tab is left
        MainScreen.run(2000);
        tap(activity, R.id.os_video_home);
        assertShows(activity, R.id.os_video_home, RecommendFragment.class);
        // the mask that closes a detail view is no tab
        tap(activity, R.id.mask_view_back);
        assertShows(activity, R.id.os_video_home, RecommendFragment.class);
    }

    @Test
    public void backClosesTheSubScreenThenExitsOnASecondPressWithinOneAndAHalfSeconds() throws Exception {
        OSVideoActivity activity = openMain();
        tap(activity, R.id.os_video_me);
        tap(activity, R.id.me_liked);
        assertEquals("LIKED", VideoSDKManager.getInstance().findCurrentFragment(false).getTag());

        // The first press only pops the `LIKED` sub-screen back to `MEINFO` and shows no toast.
        activity.onBackPressed();
        assertEquals("MEINFO", VideoSDKManager.getInstance().findCurrentFragment(false).getTag());
        assertNull(ShadowToast.getLatestToast());

        // On the tab's root screen, a press shows the back hint instead of exiting.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.back_hint), ShadowToast.getTextOfLatestToast());
        // Trace: a hint appears at 0 ms and the press at 1500 ms does not exit, so the window is
        // shorter than 1.5 s and that press starts a new one. The press at 2500 ms, 1000 ms later,
        // falls inside the new window and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
