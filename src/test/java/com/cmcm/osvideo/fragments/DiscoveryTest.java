/*
 * Opens the main screen through `MainScreen`, switches to the Discovery tab, and checks what the
 * tab builds from the backend's data. It checks the album and publisher sections and the category
 * list. It then follows a category, the top-publisher title and an album tile into the fragments
 * they show, and checks the video titles and the requests behind them. `tearDown` closes the main
 * screen after each test, so every test starts from `MainScreen.open()`. Two tests save
 * screenshots through `MainScreen.save`.
 */
package com.cmcm.osvideo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.fragments.AlbumDetailListFragment;
import com.cmcm.osvideo.support.MainScreen;
import com.cmcm.osvideo.support.Ui;
import com.cmcm.videome.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The Discovery tab, a category and an album, from the main screen against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscoveryTest {

    /** The sports videos, which also make up the goals album. */
    private static final String SPORTS = "[Last-minute winner, Free kick from thirty metres, Keeper saves a penalty, Derby highlights]";

    @After
    public void tearDown() {
        // Runs after each test, so the next `MainScreen.open()` does not find a screen left over
        // from this one.
        MainScreen.close();
    }

    private static OSVideoActivity openDiscovery() throws Exception {
        OSVideoActivity activity = MainScreen.open();
        Ui.tap(activity.findViewById(R.id.os_video_discovery));
        // Gives the tab a second so that its sections are filled before the tests read them.
        MainScreen.run(1000);
        return activity;
    }

    /** The title under each tile of the section. */
    private static List<String> titles(ViewGroup section) {
        List<String> titles = new ArrayList<String>();
        // Reads one title per direct child of the section, in child order; an empty section gives
        // an empty list.
        for (int i = 0; i < section.getChildCount(); i++) {
            titles.add(((TextView) section.getChildAt(i).findViewById(R.id.category_tv)).getText().toString());
        }
        return titles;
    }

    /** The video titles of the list now shown (the last row is the list's loading footer). */
    private static List<String> videos(int count) throws Exception {
        RecyclerView list = MainScreen.currentList();
        // Waits for `count` video rows plus the footer, so a list still loading is not read early.
        MainScreen.waitFor(list, count + 1);
        List<String> titles = new ArrayList<String>();
        // Stops before the last adapter position, which is the footer; with 4 videos and a footer
        // it reads positions 0 to 3.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            titles.add(((TextView) MainScreen.row(list, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theTabShowsAlbumsPublishersAndCategoriesAndACategoryListsItsVideos() throws Exception {
        OSVideoActivity activity = openDiscovery();
        MainScreen.save(activity, "discovery");
        assertEquals("[Live music, Goals of the season, Cooking fast]",
                titles((ViewGroup) activity.findViewById(R.id.discovery_album_list)).toString());
        assertEquals("[Daily Tunes, Goal Replay, Laugh Track, Quick Kitchen]",
                titles((ViewGroup) activity.findViewById(R.id.discovery_publisher_list)).toString());
        RecyclerView categories = (RecyclerView) activity.findViewById(R.id.discovery_category_list);
        assertEquals(4, categories.getAdapter().getItemCount());
        // Position 1, the second category, is the sports category.
        View sports = MainScreen.row(categories, 1);
        assertEquals("#Sports", ((TextView) sports.findViewById(R.id.category_tv)).getText().toString());

        Ui.tap(sports);
        MainScreen.run(1000);
        Fragment shown = VideoSDKManager.getInstance().findCurrentFragment(false);
        assertTrue(shown instanceof DiscoveryCategoryFragment);
        // The fragment is tagged with the bare name `Sports`, while the tile shows it as
        // `#Sports`.
        assertEquals("Sports", shown.getTag());
        assertEquals(SPORTS, videos(4).toString());
        // Takes the first recorded request containing the sports scenario parameter. The request
        // itself is the assertion message, so a failure prints it.
        String request = MainScreen.requests("&scenario_param=sports").get(0);
        // Checks both the endpoint and the scenario value that the category sends.
        assertTrue(request, request.contains("/api/fresh?") && request.contains("&scenario=0x00fd0d0d&"));
    }

    @Test
    public void theTopPublisherTitleOpensTheServersHotPublishers() throws Exception {
        OSVideoActivity activity = openDiscovery();
        // This title view opens the list directly, not through one of the publisher tiles.
        Ui.tap(activity.findViewById(R.id.discovery_top_publisher));
        MainScreen.run(1000);
        Fragment shown = VideoSDKManager.getInstance().findCurrentFragment(false);
        assertTrue(shown instanceof GuessYouLikeFragment);
        assertEquals("GUESS_YOU_LIKE_TOP_PUBLISHER", shown.getTag());
        assertEquals(activity.getString(R.string.top_publisher),
                ((TextView) shown.getView().findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView list = MainScreen.currentList();
        // Waits for the 4 publisher rows; each row is read from its `name` view.
        MainScreen.waitFor(list, 4);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            names.add(((TextView) MainScreen.row(list, i).findViewById(R.id.name)).getText().toString());
        }
        assertEquals("[Daily Tunes, Goal Replay, Laugh Track, Quick Kitchen]", names.toString());
        // Exactly one request went to the hot-publisher endpoint for this screen.
        assertEquals(1, MainScreen.requests("/api/hot_publishers").size());
    }

    @Test
    public void anAlbumOpensWithItsCoverAndVideos() throws Exception {
        OSVideoActivity activity = openDiscovery();
        // Child 1 is the second album tile, `Goals of the season`, which opens as `alb_goals`.
        Ui.tap(((ViewGroup) activity.findViewById(R.id.discovery_album_list)).getChildAt(1));
        MainScreen.run(1000);
        Fragment shown = VideoSDKManager.getInstance().findCurrentFragment(false);
        assertTrue(shown instanceof AlbumDetailListFragment);
        assertEquals("alb_goals", shown.getTag());
        // The album lists the same four videos as the sports category.
        assertEquals(SPORTS, videos(4).toString());
        View page = shown.getView();
        assertEquals("Goals of the season", ((TextView) page.findViewById(R.id.album_title)).getText().toString());
        assertEquals("Every great goal in one place", ((TextView) page.findViewById(R.id.album_summary)).getText().toString());
        MainScreen.save(activity, "album");
    }
}
