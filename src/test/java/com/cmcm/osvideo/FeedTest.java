/*
 * Each test opens the app the way a launch does, from the launcher activity through
 * StartupActivity to OSVideoActivity, then drives the current VideoListFragment's list by
 * dragging, scrolling and tapping, and checks its items, rows, requests and reports. setUp starts
 * Backend, removes the cached home feed and marks how many requests were recorded so far;
 * requests() only looks past that mark. tearDown clears Backend's down flag and destroys the main
 * activity if one is open. Time moves through MainScreen.run, and waitForItems polls until the
 * adapter holds the expected count.
 */
package com.cmcm.osvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.cmcm.osvideo.fragments.GuessYouLikeFragment;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.fragments.PublisherVideoFragment;
import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.fragments.WebViewFragment;
import com.cmcm.osvideo.sdk.loader.FileCache;
import com.cmcm.osvideo.sdk.loader.LikeCache;
import com.cmcm.osvideo.sdk.loader.RequestBuilder;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.loader.bean.OVideoData;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.entity.OSPlayerState.playerState;
import com.cmcm.osvideo.sdk.player.facebookplayer.BaseFaceBookPlayer.JSCallBack;
import com.cmcm.osvideo.sdk.player.facebookplayer.FaceBookPlayer;
import com.cmcm.osvideo.sdk.player.manager.VideoModeManager.panelMode;
import com.cmcm.osvideo.sdk.player.panel.AbstractPlayer;
import com.cmcm.osvideo.sdk.player.youtubeplayer.BaseYoutubePlayer.OSPlayerJSCallBack;
import com.cmcm.osvideo.sdk.player.youtubeplayer.YoutubePlayer;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.utilities.LauncherPrefs;
import com.cmcm.osvideo.sdk.videolist.VideoListView;
import com.cmcm.osvideo.sdk.videolist.holder.AlbumViewHolder;
import com.cmcm.osvideo.sdk.videolist.holder.ContainerViewHolder;
import com.cmcm.osvideo.sdk.videolist.holder.FeedViewHolder;
import com.cmcm.osvideo.sdk.videolist.holder.HotPublisherViewHolder;
import com.cmcm.osvideo.support.Backend;
import com.cmcm.osvideo.support.MainScreen;
import com.cmcm.osvideo.support.Ui;
import com.cmcm.videome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The main screen's feeds against the backend stand-in: the home feed's pages, refresh, error and
 * retry, guess-you-like, a web item, a failed follow, and videos played inline from the feed. The
 * startup cache is handed over once per process, so the test of it runs first (names in order).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeedTest {

    /**
     * The FileCache key of the home feed (recommend scenario, null first argument); setUp removes
     * it, so a test only sees a cached feed when it puts one there.
     */
    private static final String FEED_KEY = RequestBuilder.getCacheKey(null, VideoListFragment.SCENARIO_RECOMMEND);
    private ActivityController<OSVideoActivity> main;
    /**
     * Size of Backend.requests() when the test began; the startup-cache test moves it past its own
     * fetch.
     */
    private int requestsBefore;

    @Before
    public void setUp() {
        Backend.start();
        FileCache.getInstance().remove(FEED_KEY);
        requestsBefore = Backend.requests().size();
    }

    @After
    public void tearDown() {
        // Clears the down flag a test may have set, so the next test reaches the backend.
        Backend.setDown(false);
        // Skips the teardown when this test opened no main screen or none is current.
        if (main != null && OSVideoActivity.getInstance() != null) {
            main.pause().stop().destroy();
        }
    }

    /** A later launch: the launcher, the startup screen's second, then the main screen. */
    private OSVideoActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the launcher activity starts, since the path a launch takes depends on it.
        LauncherPrefs.getInstance().markFirstLauncherDone();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher activity from the manifest rather than naming a class, so the test
        // starts wherever the manifest points.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup();
        // Each screen is built from the intent the previous one started.
        Robolectric.buildActivity(StartupActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Runs 1.1 s, past the startup screen's second, so it has started the main screen before
        // that intent is read.
        MainScreen.run(1100);
        main = Robolectric.buildActivity(OSVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // A device's window starts below the status bar, which the small player's placement
        // counts on; Robolectric draws none, so the window keeps its place.
        View window = main.get().getWindow().getDecorView();
        window.setPadding(0, CommonUtils.getStatusBarHeight(main.get()), 0, 0);
        return main.get();
    }

    private static Fragment current() {
        return VideoSDKManager.getInstance().findCurrentFragment(false);
    }

    private static VideoListView list() {
        // Casts the current fragment, so callers may only use it while a VideoListFragment is on
        // top.
        return ((VideoListFragment) current()).getVideoListView();
    }

    private static List<String> ids(VideoListView list) {
        List<String> ids = new ArrayList<String>();
        for (Serializable item : list.getAdapter().getItems()) {
            // Videos show by content id, other items by class name, e.g. an album as "OAlbum";
            // tests find rows by these names.
            ids.add(item instanceof OVideo ? ((OVideo) item).getContentId() : item.getClass().getSimpleName());
        }
        return ids;
    }

    /** Runs until the list holds the given number of items (and its spinner's second is over). */
    private static VideoListView waitForItems(int count) throws InterruptedException {
        VideoListView list = list();
        // Polls in 100 ms steps for at most 100 rounds, about ten seconds, then runs 1.1 s more
        // and asserts the exact count, so too many items fails as well as too few.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < count; i++) {
            MainScreen.run(100);
        }
        MainScreen.run(1100);
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    /** The requests the server got since the test began that contain the text. */
    private List<String> requests(String text) {
        List<String> found = new ArrayList<String>();
        // The sublist is taken from a copy, so requests recorded while reading do not change what
        // is scanned; it starts at the mark set in setUp.
        for (String request : new ArrayList<String>(Backend.requests()).subList(requestsBefore, Backend.requests().size())) {
            if (request.contains(text)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Scrolls the list to its end and drags there, as a person asks for more. */
    private static VideoListView loadNextPage(int count) throws InterruptedException {
        RecyclerView rows = MainScreen.listOf(list());
        // Scrolling to index count minus one puts the end of the list on screen before the drag.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        MainScreen.run(100);
        Ui.drag((View) rows.getParent(), 300, 200);
        return waitForItems(count);
    }

    /** The row of the item, scrolled into view. */
    private static RecyclerView.ViewHolder row(VideoListView list, String id) throws InterruptedException {
        RecyclerView rows = MainScreen.listOf(list);
        // The adapter position is the id's index in ids(), which reads the same item list as the
        // adapter.
        int position = ids(list).indexOf(id);
        rows.scrollToPosition(position);
        // Lets layout run so the scrolled-to row has a holder.
        MainScreen.run(100);
        return rows.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aStartupCacheShowsAtOnceAndAPullPutsNewItemsOnTop() throws Exception {
        // The feed cached by an earlier run starts at the fifth video.
        InputStream in = new URL("http://video-api.example/api/fresh?act=2&offset=3&count=10").openStream();
        String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        FileCache.getInstance().put(FEED_KEY, OVideoData.parse(json, null, null));
        // Moves the mark past the fetch just made, so it is not counted as the app's.
        requestsBefore = Backend.requests().size();

        open();
        VideoListView list = list();
        assertEquals("v05", ids(list).get(0));
        assertEquals(10, list.getAdapter().getItemCount());
        // With the cache in place the app shows it and sends no home-feed request.
        assertTrue(requests("/api/fresh").isEmpty());

        // The refresh drag runs from 50 to 450, the other way to loadNextPage's 300 to 200.
        Ui.drag((View) MainScreen.listOf(list).getParent(), 50, 450);
        // Four new items go on top: the 10 cached ones plus v01 to v04 make 14.
        waitForItems(14);
        assertEquals("[v01, v02, v03, v04, v05]", ids(list).subList(0, 5).toString());
        assertEquals(1, requests("/api/fresh?act=3").size());
        assertTrue(requests("/api/fresh?act=3").get(0).contains("&offset=4&"));
    }

    @Test
    public void firstPageFromTheServerThenTheNextPageShowsEachKindInItsRow() throws Exception {
        OSVideoActivity activity = open();
        VideoListView list = waitForItems(10);
        assertEquals("v01", ids(list).get(0));
        // With no cache, the first page comes from one act=1 request.
        assertEquals(1, requests("/api/fresh?act=1").size());
        assertTrue(row(list, "v01") instanceof FeedViewHolder);

        loadNextPage(18);
        // The next page is an act=2 request from offset 9, and it adds eight items, 10 to 18,
        // among them albums, an ad container and a web item.
        assertTrue(requests("/api/fresh?act=2").get(0).contains("&offset=9&"));
        // Items that are not videos are found by the class names ids() gives them.
        assertTrue(row(list, "OAlbum") instanceof AlbumViewHolder);
        assertTrue(row(list, "OAlbumCover") instanceof AlbumViewHolder);
        assertTrue(row(list, "ad1") instanceof ContainerViewHolder);
        assertTrue(row(list, "web1") instanceof FeedViewHolder);
        MainScreen.listOf(list).scrollToPosition(ids(list).indexOf("OAlbum"));
        MainScreen.run(500);
        MainScreen.save(activity, "feed");
    }

    @Test
    public void withTheServerDownTheErrorViewShowsAndRetryLoads() throws Exception {
        Backend.setDown(true);
        OSVideoActivity activity = open();
        // Runs two seconds so the failed load has ended and the error view is up.
        MainScreen.run(2000);
        VideoListView list = list();
        assertEquals(View.VISIBLE, list.findViewById(R.id.error_view).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        Backend.setDown(false);
        Ui.tap(list.findViewById(R.id.retry_button));
        waitForItems(10);
        assertEquals(View.GONE, list.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.VISIBLE, MainScreen.listOf(list).getVisibility());
        // Two act=1 requests: the failed one and the retry.
        assertEquals(2, requests("/api/fresh?act=1").size());
    }

    @Test
    public void followingNothingShowsGuessYouLikeWithTopPublishers() throws Exception {
        OSVideoActivity activity = open();
        waitForItems(10);
        // Tapping the follow tab with nothing followed leads to the guess-you-like fragment.
        Ui.tap(activity.findViewById(R.id.os_video_follow));
        MainScreen.run(2500);
        assertTrue(current() instanceof GuessYouLikeFragment);
        assertEquals("GUESS_YOU_LIKE_MAIN", current().getTag());
        VideoListView list = waitForItems(4);
        // The four items come from one /api/hot_publishers request.
        assertEquals(1, requests("/api/hot_publishers").size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_header_container).getVisibility());
        RecyclerView.ViewHolder first = row(list, "OHotPublisherInfo");
        assertTrue(first instanceof HotPublisherViewHolder);

        // Tapping a publisher row opens that publisher's videos, tagged with the publisher's id.
        Ui.tap(first.itemView);
        assertTrue(current() instanceof PublisherVideoFragment);
        assertEquals("pub_tunes", current().getTag());
    }

    @Test
    public void webItemOpensItsPage() throws Exception {
        open();
        waitForItems(10);
        // web1 comes only with the second page, so that page is loaded first.
        VideoListView list = loadNextPage(18);
        OVideo web = (OVideo) list.getAdapter().getItems().get(ids(list).indexOf("web1"));
        Ui.tap(row(list, "web1").itemView);
        assertTrue(current() instanceof WebViewFragment);
        assertEquals("WEBVIEW", current().getTag());
        WebView page = (WebView) current().getView().findViewById(R.id.web_view);
        assertEquals(web.getOriginalUrl(), shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    /** Logged in, a follow the server does not take leaves the row's button at Follow. */
    @Test
    public void followThatFailsTurnsTheButtonBack() throws Exception {
        // Login is written straight into the "cm_login" preferences before the app opens, so the
        // app starts logged in.
        RuntimeEnvironment.getApplication().getSharedPreferences("cm_login", 0).edit()
                .putString("nickname", "ann").putString("token", "t").commit();
        open();
        VideoListView list = waitForItems(10);
        // The backend goes down only after the feed loaded, so only the follow fails.
        Backend.setDown(true);
        Ui.tap(row(list, "v01").itemView.findViewById(R.id.follow_layout));
        MainScreen.run(1000);
        assertEquals(1, requests("pbfollow").size());
        // One follow request was sent and failed, and the row shows no following text, so its
        // button is back at Follow.
        assertEquals(View.GONE, row(list, "v01").itemView.findViewById(R.id.following_text).getVisibility());
    }

    /** Taps the feed's row of the video; returns the player it starts. */
    private static AbstractPlayer play(String id) throws Exception {
        // Waits for the first page, so the row to tap exists.
        VideoListView list = waitForItems(10);
        Ui.tap(row(list, id).itemView);
        MainScreen.run(300);
        // The player OSPlayer now holds must be playing the tapped item.
        AbstractPlayer player = OSPlayer.getPlayer();
        assertEquals(id, player.getItem().video.getContentId());
        return player;
    }

    private static List<String> reports(String text) {
        List<String> found = new ArrayList<String>();
        // Scans a copy, as requests() does, so reports added meanwhile do not disturb the loop.
        for (String report : new ArrayList<String>(Backend.reports())) {
            if (report.contains(text)) {
                found.add(report);
            }
        }
        return found;
    }

    @Test
    public void youTubeItemPlaysInlineThroughTheIframePage() throws Exception {
        OSVideoActivity activity = open();
        AbstractPlayer player = play("v01");
        assertTrue(player instanceof YoutubePlayer);
        ShadowWebView page = shadowOf(player.webPlayerView.getWebView());
        // The player page is loaded as data with a base URL and embeds the item's video id.
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("\"videoId\":\"ytSample0001\""));
        // The page's JavaScript bridge object is taken from the shadow and called directly,
        // standing in for the page's own calls.
        OSPlayerJSCallBack js =
                (OSPlayerJSCallBack) page.getJavascriptInterface("OSPlayerInter");
        js.onPlayRead();
        js.onReceiveDuration(215f);
        // After the bridge reports state 1 and a second passes, the player is PLAYING in the small
        // panel.
        js.onPlayerStateChange(1);
        MainScreen.run(1000);
        assertEquals(playerState.YOUTUBE_PLAYER_STATE_PLAYING, player.getPlayerState());
        assertEquals(panelMode.SMALL_PANEL, PlayerManager.getInstance().getVideoModeManager().currentPanelMode);
        // The play report is matched by its act, scenario and content id text.
        assertFalse(reports("{\"act\":\"2\",\"scenario\":\"0x001d0101\",\"contentid\":\"v01\"").isEmpty());
        MainScreen.save(activity, "playing");
    }

    @Test
    public void facebookItemPlaysInlineThroughThePluginPage() throws Exception {
        open();
        AbstractPlayer player = play("v02");
        assertTrue(player instanceof FaceBookPlayer);
        ShadowWebView page = shadowOf(player.webPlayerView.getWebView());
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("https://www.facebook.com/pub_goals/videos/1000000000000002"));
        JSCallBack js = (JSCallBack) page.getJavascriptInterface("FacebookInterface");
        // Buffering and playing events each take effect after a short run, moving the state
        // through BUFFER to PLAYING and clearing the loading flag.
        js.onStartBuffering("");
        MainScreen.run(100);
        assertEquals(playerState.FACEBOOK_PLAYER_STATE_BUFFER, player.getPlayerState());
        js.onStartPlaying("");
        MainScreen.run(100);
        assertEquals(playerState.FACEBOOK_PLAYER_STATE_PLAYING, player.getPlayerState());
        assertFalse(player.controller.isLoading());
    }

    @Test
    public void inFullScreenNextPlaysTheFeedsNextVideoAndTheHeartLikesIt() throws Exception {
        open();
        // v05 is chosen so the feed has v06 after it for the next button.
        AbstractPlayer player = play("v05");
        OSPlayerJSCallBack js = (OSPlayerJSCallBack)
                shadowOf(player.webPlayerView.getWebView()).getJavascriptInterface("OSPlayerInter");
        js.onPlayerStateChange(1);
        MainScreen.run(700);
        // The controller's view is read once and used for full screen, next, like and exit alike.
        View panel = player.controller.getView();
        Ui.tap(panel.findViewById(R.id.player_fullscreen_toggle));
        assertEquals(panelMode.FULL_SCREEN, PlayerManager.getInstance().getVideoModeManager().currentPanelMode);

        Ui.tap(panel.findViewById(R.id.player_next));
        // Next plays v06 in the same player and loads the page for its source id.
        assertEquals("v06", player.getItem().video.getContentId());
        assertTrue(shadowOf(player.webPlayerView.getWebView()).getLastLoadedUrl().contains("ytSample0006"));

        Ui.tap(panel.findViewById(R.id.player_like));
        // The like is stored locally at once; its report is looked for after a second's run.
        assertTrue(LikeCache.contains(player.getItem().video));
        MainScreen.run(1000);
        assertFalse(reports("{\"act\":\"6\",\"scenario\":\"0x001d0101\",\"contentid\":\"v06\"").isEmpty());

        Ui.tap(panel.findViewById(R.id.player_fs_exit));
        // Leaving full screen returns to the small panel.
        assertEquals(panelMode.SMALL_PANEL, PlayerManager.getInstance().getVideoModeManager().currentPanelMode);
    }
}
