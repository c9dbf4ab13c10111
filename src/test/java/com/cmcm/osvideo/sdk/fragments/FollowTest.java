/*
 * Drives the app's screens through the MainScreen and Ui helpers. It checks what the views show
 * and which follow requests reach the backend, read back through MainScreen.requests and the
 * server helper. Each test opens the main screen, waits for the feed's rows and taps into one
 * follow path. Where a follow is tried while logged out, MainScreen.logIn completes it. Follow
 * state is read from three places: the following text on rows, the progress of a
 * CircularProgressButton (100 followed, 0 not) and FollowManager.isFollowed.
 */
package com.cmcm.osvideo.sdk.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.view.VideoDetailView;
import com.cmcm.osvideo.support.Backend;
import com.cmcm.osvideo.support.MainScreen;
import com.cmcm.osvideo.support.Ui;
import com.cmcm.videome.R;
import com.dd.CircularProgressButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.URL;
import java.util.Scanner;

/**
 * Following publishers from the main screen, the Follow tab, the following list and a publisher's
 * page, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FollowTest {

    @After
    public void tearDown() {
        // Only the last test sets the backend down. Clearing the flag here keeps every later test,
        // in any order, working against a backend that answers.
        Backend.setDown(false);
        // Closing the screen after each test keeps the next one from inheriting the previous
        // test's login, tab or fragment.
        MainScreen.close();
    }

    /**
     * Returns the whole body of a backend endpoint as one string: the delimiter \A matches only at
     * the start of input, so next() yields the entire stream. Backend.start() runs first, so the
     * helper works even before MainScreen.open(), as when the following-list test seeds three
     * follows.
     */
    private static String server(String path) throws Exception {
        Backend.start();
        return new Scanner(new URL("http://video-api.example/api/" + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Plays the list's item at this position and opens its detail page from the card. */
    private static VideoDetailView openDetail(RecyclerView list, int position) throws Exception {
        Ui.tap(MainScreen.row(list, position));
        MainScreen.run(500);
        // The row is looked up again after the first tap and a 500 ms run, and its comment action
        // opens the detail. The 1500 ms run lets the detail page load before the controller's
        // detail view is returned.
        Ui.tap(MainScreen.row(list, position).findViewById(R.id.action_comment));
        MainScreen.run(1500);
        return VideoSDKManager.getInstance().getVideoDetailController().getDetailView();
    }

    private static boolean following(View row) {
        // A row counts as followed only while its following text is VISIBLE; INVISIBLE and GONE
        // both read as not followed.
        return row.findViewById(R.id.following_text).getVisibility() == View.VISIBLE;
    }

    @Test
    public void followFromARowAfterLoggingInFillsTheFollowTabAndUnfollowInTheDetailReachesTheServer() throws Exception {
        OSVideoActivity activity = MainScreen.open();
        RecyclerView feed = MainScreen.currentList();
        MainScreen.waitFor(feed, 5);
        // With nothing followed the tab offers publishers to follow.
        Ui.tap(activity.findViewById(R.id.os_video_follow));
        MainScreen.run(2000);
        // The Follow tab's fragment tag tells its two states apart: GUESS_YOU_LIKE_MAIN here with
        // no follows, and FOLLOW later once a publisher is followed.
        assertEquals("GUESS_YOU_LIKE_MAIN", VideoSDKManager.getInstance().findCurrentFragment(false).getTag());
        Ui.tap(activity.findViewById(R.id.os_video_home));
        MainScreen.run(500);

        // Logged out, a follow asks to log in and goes once that is done.
        Ui.tap(MainScreen.row(feed, 0).findViewById(R.id.follow_layout));
        // The tap on the follow layout while logged out sends nothing by itself. The first
        // pbfollow request, for pub_tunes with cancel=false, is only sent after logging in as ann.
        MainScreen.logIn("ann");
        assertTrue(MainScreen.requests("pbfollow").get(0).contains("?userid=ann&"));
        assertTrue(MainScreen.requests("pbfollow").get(0).contains("&cancel=false&publisher_id=pub_tunes&"));
        // The new follow shows on row 3 as well as on row 0, while row 1 stays unfollowed.
        assertTrue(following(MainScreen.row(feed, 0)));
        assertTrue(following(MainScreen.row(feed, 3)));
        assertFalse(following(MainScreen.row(feed, 1)));

        // The tab now shows the videos of the followed publisher under the strip of followed ones.
        Ui.tap(activity.findViewById(R.id.os_video_follow));
        MainScreen.run(1000);
        assertEquals("FOLLOW", VideoSDKManager.getInstance().findCurrentFragment(false).getTag());
        RecyclerView list = MainScreen.currentList();
        // Its four videos and the list's loading footer.
        MainScreen.waitFor(list, 5);
        assertEquals(5, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            // Every video row names Daily Tunes, so the tab lists only the followed publisher's
            // videos.
            assertEquals("Daily Tunes", ((TextView) MainScreen.row(list, i).findViewById(R.id.name)).getText().toString());
        }
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.top_follow_list);
        // The strip holds exactly one item, the only publisher followed so far.
        assertEquals(1, strip.getAdapter().getItemCount());

        // The detail page's publisher row unfollows.
        VideoDetailView detail = openDetail(list, 1);
        // In the detail list row 1 is the publisher row. It starts out followed because the follow
        // made above is still in effect.
        View publisher = MainScreen.row(MainScreen.listOf(detail), 1);
        assertTrue(following(publisher));
        Ui.tap(publisher.findViewById(R.id.follow_layout));
        MainScreen.run(500);
        // Index 1 is this test's second pbfollow request, the unfollow; index 0 was the follow.
        assertTrue(MainScreen.requests("pbfollow").get(1).contains("&cancel=true&publisher_id=pub_tunes&"));
        assertFalse(following(publisher));
        assertFalse(FollowManager.isFollowed("pub_tunes"));
        // The server's following list for ann has an empty data array, so the unfollow reached the
        // server and did not only change local FollowManager state.
        assertEquals("[]", new JSONObject(server("following?userid=ann")).getJSONArray("data").toString());
    }

    @Test
    public void theFollowingListPagesAndUnfollows() throws Exception {
        for (String publisher : new String[]{"pub_tunes", "pub_goals", "pub_laughs"}) {
            // Follows three publishers for ann directly on the server before the app opens, so the
            // following list has entries to show and page through.
            server("pbfollow?userid=ann&publisher_id=" + publisher);
        }
        OSVideoActivity activity = MainScreen.open();
        Ui.tap(activity.findViewById(R.id.os_video_me));
        Ui.tap(activity.findViewById(R.id.me_name));
        MainScreen.logIn("ann");
        Ui.tap(activity.findViewById(R.id.me_following));
        MainScreen.run(1500);
        assertEquals("ME_FOLLOWING", VideoSDKManager.getInstance().findCurrentFragment(false).getTag());
        RecyclerView list = MainScreen.currentList();
        // The first page is requested with act=1; the paging request after the drag uses act=2.
        assertTrue(MainScreen.requests("/api/following?act=1&userid=ann&").size() > 0);
        View goals = MainScreen.row(list, 1);
        assertEquals("Goal Replay", ((TextView) goals.findViewById(R.id.follower_name)).getText().toString());
        // Progress 100 marks the button as followed; the unfollow below drops it to 0.
        assertEquals(100, ((CircularProgressButton) goals.findViewById(R.id.follow_layout_circular)).getProgress());

        // The next page starts after the last one listed.
        MainScreen.dragAtTheEnd(list);
        assertTrue(MainScreen.requests("/api/following?act=2&userid=ann&").get(0).contains("&offset=2&count=20&"));

        // The row view taken before the drag is reused, and the assertions after the tap check
        // that same view.
        Ui.tap(goals.findViewById(R.id.follow_layout_circular));
        MainScreen.run(500);
        assertTrue(MainScreen.requests("pbfollow").get(0).contains("&cancel=true&publisher_id=pub_goals&"));
        assertEquals(0, ((CircularProgressButton) goals.findViewById(R.id.follow_layout_circular)).getProgress());
        assertFalse(FollowManager.isFollowed("pub_goals"));
        assertFalse(server("following?userid=ann").contains("pub_goals"));
    }

    @Test
    public void aPublisherPageShowsItsHeaderAndVideosAndFollowsOnceLoggedIn() throws Exception {
        OSVideoActivity activity = MainScreen.open();
        RecyclerView feed = MainScreen.currentList();
        MainScreen.waitFor(feed, 5);
        Ui.tap(MainScreen.row(feed, 4).findViewById(R.id.name));
        MainScreen.run(1000);
        // The publisher page's fragment is tagged with the publisher id, pub_kitchen for the
        // publisher of feed row 4.
        assertEquals("pub_kitchen", VideoSDKManager.getInstance().findCurrentFragment(false).getTag());
        View page = VideoSDKManager.getInstance().findCurrentFragment(false).getView();
        assertEquals("Quick Kitchen", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        TextView followers = (TextView) page.findViewById(R.id.publisher_follower_count);
        assertEquals("310 followers", followers.getText().toString());
        RecyclerView list = MainScreen.currentList();
        // Its three videos and the list's loading footer.
        MainScreen.waitFor(list, 4);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Pancakes in one minute", ((TextView) MainScreen.row(list, 0).findViewById(R.id.title)).getText().toString());
        MainScreen.save(activity, "publisher");

        CircularProgressButton follow = (CircularProgressButton) page.findViewById(R.id.publisher_follow_button);
        Ui.tap(follow);
        MainScreen.logIn("bob");
        // The filter includes userid=bob, so this matches the follow sent only after logging in as
        // bob.
        assertTrue(MainScreen.requests("pbfollow?userid=bob&").get(0).contains("&cancel=false&publisher_id=pub_kitchen&"));
        assertEquals(100, follow.getProgress());
        // The follow raises the shown count by one, from 310 to 311.
        assertEquals("311 followers", followers.getText().toString());
    }

    @Test
    public void aFollowedPublishersPageOpenedWhileTheServerIsDownShowsNoMadeUpCount() throws Exception {
        MainScreen.open();
        RecyclerView feed = MainScreen.currentList();
        MainScreen.waitFor(feed, 5);
        Ui.tap(MainScreen.row(feed, 0).findViewById(R.id.follow_layout));
        MainScreen.logIn("ann");
        // The backend goes down only after the follow has completed, so the publisher page opened
        // next cannot load its info.
        Backend.setDown(true);
        Ui.tap(MainScreen.row(feed, 0).findViewById(R.id.name));
        MainScreen.run(1000);
        View page = VideoSDKManager.getInstance().findCurrentFragment(false).getView();
        // The button still shows followed (100), from the follow made before the outage, while the
        // follower count view is GONE instead of showing a number.
        assertEquals(100, ((CircularProgressButton) page.findViewById(R.id.publisher_follow_button)).getProgress());
        assertEquals(View.GONE, page.findViewById(R.id.publisher_follower_count).getVisibility());
    }
}
