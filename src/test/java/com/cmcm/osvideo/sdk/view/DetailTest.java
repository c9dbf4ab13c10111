/*
 * Robolectric tests that drive the app's main screen. They play a feed card, open its detail page
 * through the card's comment action, then check the detail list's rows, the requests made and the
 * reports the Backend records. openDetail, row and text are shared by most tests. comment and
 * server call the Backend's comment endpoints over HTTP to seed or read comments, and reported
 * polls the Backend for a news report event. Tests call MainScreen.run between taps before
 * checking results, and tearDown closes the screen after each test.
 */
package com.cmcm.osvideo.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.adapter.VideoCardItem;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.support.Backend;
import com.cmcm.osvideo.support.MainScreen;
import com.cmcm.osvideo.support.Ui;
import com.cmcm.videome.R;
import com.facebook.FacebookActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The detail page of a video played in the home feed, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailTest {

    /**
     * Set by openDetail or by tests that open the main screen themselves; later used for the
     * screenshot, resource strings and started intents.
     */
    private OSVideoActivity activity;

    @After
    public void tearDown() {
        MainScreen.close();
    }

    /** Plays the feed's item at this position, then opens its detail page from the card. */
    private VideoDetailView openDetail(int position) throws Exception {
        // The first tap on the row plays its video; only then is the same row's comment action
        // tapped to open the detail page.
        activity = MainScreen.open();
        RecyclerView feed = MainScreen.currentList();
        MainScreen.waitFor(feed, 5);
        MainScreen.run(1500);
        Ui.tap(MainScreen.row(feed, position));
        MainScreen.run(500);
        Ui.tap(MainScreen.row(feed, position).findViewById(R.id.action_comment));
        MainScreen.run(1500);
        // Read from the detail controller rather than looked up in the layout, and required to be
        // visible before any test uses it.
        VideoDetailView detail = VideoSDKManager.getInstance().getVideoDetailController().getDetailView();
        assertEquals(View.VISIBLE, detail.getVisibility());
        return detail;
    }

    /** The detail list's row at this position. */
    private static View row(VideoDetailView detail, int position) {
        // Detail rows live in the RecyclerView inside the detail view's list wrapper, not in the
        // wrapper itself.
        return MainScreen.row(detail.recyclerView.getRecyclerView(), position);
    }

    /** Every text shown under the view. */
    private static String text(View view) {
        // Depth-first: each TextView adds its text plus a "|", so a row holding the texts "1" and
        // "Ben" gives "1|Ben|"; any other non-group view adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static void comment(String video, String text) throws Exception {
        Backend.start();
        // Text goes into the query as given, so callers pass it already URL-encoded, as
        // "Comment%20" shows; opening and closing the stream is enough to send the GET.
        InputStream in = new URL("http://comment-api.example/comment/pubx?resid=" + video + "&cn=" + text).openStream();
        in.close();
    }

    @Test
    public void detailShowsHeaderPublisherRelatedAndCommentsPagedAndPlaysARelatedVideo() throws Exception {
        // Twelve recent comments on v02, more than the first page of ten shows, so the second page
        // can be checked.
        for (int i = 1; i <= 12; i++) {
            comment("v02", "Comment%20" + i);
        }
        VideoDetailView detail = openDetail(1);
        MainScreen.save(activity, "detail");
        // Row 0 is the header with the video's title; row 1 carries the publisher's name.
        assertTrue(text(row(detail, 0)), text(row(detail, 0)).startsWith("Last-minute winner|"));
        assertTrue(text(row(detail, 1)), text(row(detail, 1)).contains("Goal Replay|"));
        // The related list: its title and ten videos, the publisher's own first.
        assertEquals(11, detail.relatedItems.size());
        // Exactly one related-list request, carrying both the content id and the publisher id.
        assertEquals(1, MainScreen.requests("/api/detaillist?").size());
        assertTrue(MainScreen.requests("/api/detaillist?").get(0).contains("&contentid=v02&publisher_id=pub_goals&"));
        assertEquals("Related videos|", text(row(detail, 2)));
        assertTrue(text(row(detail, 3)), text(row(detail, 3)).contains("|Free kick from thirty metres|Goal Replay|"));
        // Three hot comments under their title, then the first ten recent ones under theirs.
        assertEquals("Top comments|", text(row(detail, 13)));
        assertTrue(text(row(detail, 14)), text(row(detail, 14)).contains("I was in the stadium!"));
        assertEquals("Comments|", text(row(detail, 17)));
        assertTrue(text(row(detail, 18)), text(row(detail, 18)).contains("Comment 12|"));
        // Row layout: 2 header rows, 11 related (title + 10), 4 hot (title + 3), 11 recent (title
        // + 10) = 28; so related rows are 3 to 12, hot comments 14 to 16, and recent ones start at
        // 18, newest first.
        assertEquals(2 + 11 + 4 + 11, detail.adapter.getItemCount());

        MainScreen.dragAtTheEnd(detail.recyclerView.getRecyclerView());
        // The second page brings the recent section to a title plus 13 comments; the thirteenth,
        // Carla's, sits at 18 + 12 = 30.
        assertEquals(2 + 11 + 4 + 14, detail.adapter.getItemCount());
        assertTrue(text(row(detail, 30)).contains("|Carla|I was in the stadium!|"));

        // A related video plays in the player and heads the page.
        Ui.tap(row(detail, 4));
        MainScreen.run(500);
        // Row 4 is the second related video; after the tap it is the player's item and its title
        // heads row 0.
        assertEquals("v10", OSPlayer.getPlayer().getItem().video.getContentId());
        assertTrue(text(row(detail, 0)).startsWith("Keeper saves a penalty|"));
    }

    private static String server(String path) throws Exception {
        Backend.start();
        // The "\A" delimiter makes the Scanner return the whole response body as one token.
        return new Scanner(new URL("http://comment-api.example" + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void aRelatedVideoTappedBeforeTheLastOnesCommentsCameShowsItsOwnPublisherAndComments() throws Exception {
        // One comment on v03, so that video's recent list includes the user's own.
        comment("v03", "Funny");
        VideoDetailView detail = openDetail(1);
        View morning = row(detail, 6);
        View wrongTrain = row(detail, 7);
        // Real time passes here, then both related rows are tapped back to back so the first
        // video's replies are still pending when the second is chosen; only v03's data may show.
        Thread.sleep(600);
        morning.performClick();
        // The replies for the video above are still queued when the next one is tapped.
        Ui.tap(wrongTrain);
        MainScreen.run(1000);
        assertEquals("v03", OSPlayer.getPlayer().getItem().video.getContentId());
        assertTrue(text(row(detail, 1)), text(row(detail, 1)).contains("Laugh Track|"));
        // Two hot and two recent comments, what v03 has once "Funny" is added.
        assertEquals(2, detail.hotComments.size());
        assertEquals(2, detail.recentComments.size());
        assertTrue(text(row(detail, 14)), text(row(detail, 14)).contains("|You|Funny|"));
    }

    @Test
    public void aVideoShownBeforeTheLastOnesRelatedListCameGetsItsOwn() throws Exception {
        VideoDetailView detail = openDetail(1);
        // relatedItems index 0 is the list's title, so 1 is the first related video and 4 the
        // fourth.
        OVideo freeKick = ((VideoCardItem) detail.relatedItems.get(1)).getVideo();
        OVideo morning = ((VideoCardItem) detail.relatedItems.get(4)).getVideo();
        // Two videos shown with no run between them; the last related request must be for the
        // second, v01 of pub_tunes.
        detail.showVideo(VideoDetailView.scenario, detail.sourceUPack, freeKick);
        detail.showVideo(VideoDetailView.scenario, detail.sourceUPack, morning);
        MainScreen.run(1000);
        List<String> related = MainScreen.requests("/api/detaillist?");
        assertTrue(related.toString(), related.get(related.size() - 1).contains("&contentid=v01&publisher_id=pub_tunes&"));
        assertTrue(text(row(detail, 3)), text(row(detail, 3)).contains("|Daily Tunes|"));
    }

    @Test
    public void theMiniPlayerLikesItsVideoAndHasNoPublisherRowOnAPublisherPage() throws Exception {
        activity = MainScreen.open();
        RecyclerView feed = MainScreen.currentList();
        MainScreen.waitFor(feed, 5);
        MainScreen.run(1500);
        // Plays row 3; its like count goes 98 to 99 and back to 98 on a second tap.
        Ui.tap(MainScreen.row(feed, 3));
        MainScreen.run(500);
        PlayerLayout player = VideoSDKManager.getInstance().getVideoDetailController().playerLayout;
        TextView like = (TextView) player.findViewById(R.id.action_like);
        Ui.tap(like);
        assertEquals("99", like.getText().toString());
        Ui.tap(like);
        assertEquals("98", like.getText().toString());

        // Tapping the publisher name on row 4 opens that publisher's page, whose first row is then
        // played.
        Ui.tap(MainScreen.row(feed, 4).findViewById(R.id.name));
        MainScreen.run(1000);
        RecyclerView list = MainScreen.currentList();
        MainScreen.waitFor(list, 4);
        Ui.tap(MainScreen.row(list, 0));
        MainScreen.run(500);
        // The mini player's height is exactly the video container plus the bottom bar, leaving no
        // room for a publisher row.
        int video = player.findViewById(R.id.player_container).getLayoutParams().height;
        assertEquals(video + activity.getResources().getDimensionPixelSize(R.dimen.player_bottom_height),
                player.getLayoutParams().height);
    }

    @Test
    public void aCommentIsSentAfterLoggingInThenARepliedAndALikedOneReachTheServer() throws Exception {
        VideoDetailView detail = openDetail(0);
        // Row 14 is the first hot comment.
        assertTrue(text(row(detail, 14)), text(row(detail, 14)).contains("|Ben|Which guitar is that?|"));
        detail.commentEditText.setText("Lovely tune");
        Ui.tap(detail.findViewById(R.id.send_button));
        // Logged out, the send waits for the login and goes once it is done.
        MainScreen.logIn("ann");
        MainScreen.run(1000);
        assertEquals(activity.getString(R.string.comment_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(server("/comment/get?resid=v01").contains("\"cn\":\"Lovely tune\""));
        assertTrue(text(row(detail, 14)), text(row(detail, 14)).contains("|You|Lovely tune|"));

        // A tap on a comment replies to it.
        Ui.tap(row(detail, 16));
        // Tapping a comment fills the reply hint with "@" and its author; the server then stores
        // the reply text prefixed with that hint and tied to the replied comment c1.
        assertEquals("@Ana ", ((TextView) detail.findViewById(R.id.comment_reply_hint)).getText().toString());
        detail.commentEditText.setText("thanks");
        Thread.sleep(1000);
        Ui.tap(detail.findViewById(R.id.send_button));
        MainScreen.run(1000);
        String comments = server("/comment/get?resid=v01");
        // [^}]* keeps the match inside one JSON object, so text and rid must belong to the same
        // comment.
        assertTrue(comments, comments.matches(".*\"cn\":\"@Ana thanks\"[^}]*\"rid\":\"c1\".*"));

        // Liking one shows at once and reaches the server.
        View ben = row(detail, 16);
        // A comment row's text starts with its like count, so "1|Ben|" becomes "2|Ben|" after the
        // tap.
        assertTrue(text(ben), text(ben).startsWith("1|Ben|"));
        Ui.tap(ben.findViewById(R.id.like_button));
        assertTrue(text(ben), text(ben).startsWith("2|Ben|"));
        MainScreen.run(500);
        comments = server("/comment/get?resid=v01");
        // Same single-object match: comment c2 must be marked liked on the server.
        assertTrue(comments, comments.matches(".*\"cid\":\"c2\"[^}]*\"have_liked\":1.*"));
    }

    @Test
    public void videosLikedFromTheListThePlayerAndTheDetailShowInTheLikedList() throws Exception {
        activity = MainScreen.open();
        RecyclerView feed = MainScreen.currentList();
        MainScreen.waitFor(feed, 5);
        MainScreen.run(1500);
        // In the list: the count goes up at once.
        TextView like = (TextView) MainScreen.row(feed, 0).findViewById(R.id.action_like);
        Ui.tap(like);
        // A like from the list shows its new count, 121, right after the tap.
        assertEquals("121", like.getText().toString());

        // In the player's full screen title bar.
        Ui.tap(MainScreen.row(feed, 1));
        MainScreen.run(500);
        // The like is tapped in the full screen title bar, then back leaves full screen.
        Ui.tap(activity.findViewById(R.id.player_fullscreen_toggle));
        Ui.tap(activity.findViewById(R.id.player_like));
        activity.onBackPressed();
        MainScreen.run(500);

        // In the detail page's header.
        Ui.tap(MainScreen.row(feed, 2).findViewById(R.id.action_comment));
        MainScreen.run(1500);
        VideoDetailView detail = VideoSDKManager.getInstance().getVideoDetailController().getDetailView();
        View header = row(detail, 0);
        Ui.tap(header.findViewById(R.id.like_button));
        // The header shows the raised count, 76, after its like button is tapped.
        assertTrue(text(header), text(header).contains("|76|"));
        activity.onBackPressed();
        MainScreen.run(500);

        // Each like is reported to the news server.
        for (String id : new String[]{"v01", "v02", "v03"}) {
            // One act "6" event per video, for each of the three liked from the list, the player
            // and the header.
            assertEquals(1, reported("6", id).getInt("count"));
        }

        Ui.tap(activity.findViewById(R.id.os_video_me));
        // The me tab counts all three likes.
        assertEquals("3", ((TextView) activity.findViewById(R.id.me_liked_count)).getText().toString());
        Ui.tap(activity.findViewById(R.id.me_liked));
        MainScreen.run(500);
        assertEquals("LIKED", VideoSDKManager.getInstance().findCurrentFragment(false).getTag());
        RecyclerView liked = MainScreen.currentList();
        MainScreen.waitFor(liked, 3);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            titles.add(((TextView) MainScreen.row(liked, i).findViewById(R.id.title)).getText().toString());
        }
        // containsAll leaves the liked list's order unchecked.
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList(
                "Morning acoustic session", "Last-minute winner", "The wrong train")));
    }

    /** The event of this act about this video among the news reports the server got, or null. */
    private static JSONObject reported(String act, String contentId) throws Exception {
        // Polls up to 40 rounds, running 50 between rounds, and returns the first matching event
        // or null if none came.
        for (int i = 0; i < 40; i++) {
            for (String report : new ArrayList<String>(Backend.reports())) {
                // A news report is stored as its host and path, a newline, then a JSON array of
                // events.
                if (report.startsWith("cr.m.newsreport.example/news/report\n")) {
                    JSONArray events = new JSONArray(report.substring(report.indexOf('\n') + 1));
                    for (int j = 0; j < events.length(); j++) {
                        JSONObject event = events.getJSONObject(j);
                        if (act.equals(event.optString("act")) && contentId.equals(event.optString("contentid"))) {
                            return event;
                        }
                    }
                }
            }
            MainScreen.run(50);
        }
        return null;
    }

    @Test
    public void shareFromTheDetailGoesToFacebookWithTheVideosPageAndIsReported() throws Exception {
        VideoDetailView detail = openDetail(1);
        Ui.tap(row(detail, 0).findViewById(R.id.content_share));
        MainScreen.run(500);
        // Without the Facebook app, Facebook's share dialog opens its web page for the video's link.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        Bundle args = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("feed", args.getString("action"));
        // The shared link is built from the video id, v02 here.
        assertEquals("http://share.example/share/video/?videoid=v02", args.getBundle("params").getString("link"));
        JSONObject event = reported("9", "v02");
        assertEquals("facebook", event.getString("sharetype"));
        // The event carries the share type and the detail page's scenario value.
        assertEquals("0x001d0101", event.getString("scenario"));
    }

    @Test
    public void reportFromTheDetailSendsTheReasonAndToastsTheResult() throws Exception {
        VideoDetailView detail = openDetail(2);
        Ui.tap(row(detail, 0).findViewById(R.id.content_report));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Violence is clicked, then spam; the sent event's reason has "Spam" under other.
        dialog.findViewById(R.id.report_violence).performClick();
        dialog.findViewById(R.id.report_spam).performClick();
        dialog.findViewById(R.id.send_button).performClick();
        // Sending closes the dialog at once, before the report is looked for.
        assertFalse(dialog.isShowing());
        JSONObject event = reported("7", "v03");
        assertEquals("Spam", event.getJSONObject("reason").getString("other"));
        MainScreen.run(500);
        assertEquals(activity.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
    }
}
