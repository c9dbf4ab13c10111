/*
 * Calls the loader's static entry points directly with a Capture as the callback and waits on it
 * while Robolectric's main looper is idled. The follow test chains follow, both list fetches,
 * publisher info and unfollow, checking FollowManager's local state after each change. The
 * stored-state test seeds FileCache and nulls the loaded fields, so changes act on lists not yet
 * loaded. The report test reads Backend.reports() to see how V3Reporter batches events.
 */
package com.cmcm.osvideo.sdk.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.osvideo.sdk.loader.bean.TopPublisherData;
import com.cmcm.osvideo.sdk.loader.bean.Comment;
import com.cmcm.osvideo.sdk.loader.bean.UserProfile;
import com.cmcm.osvideo.sdk.report.Reportable;
import com.cmcm.osvideo.sdk.report.V3Reporter;
import com.cmcm.osvideo.support.Backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Follow (FollowManager), publisher info and comments (CommentResponse, CommentLoader) and the news
 * report (V3Reporter) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowCommentReportTest {

    /**
     * Used as the user id, the viewer id and the fallback product id alike.
     */
    private static final String USER = "tester";

    @Before
    public void setUp() {
        Backend.start();
        VideoSDKManager.setApplication(RuntimeEnvironment.getApplication());
        VideoSDKManager.setFallbackProductId(USER);
    }

    @Test
    public void followListsAndUnfollow() {
        Capture<FollowResponse> follow = new Capture<FollowResponse>();
        FollowManager.setPublisherFollow(USER, "token", false, "pub_laughs", follow);
        follow.await();
        assertTrue(FollowManager.isFollowed("pub_laughs"));

        Capture<List<Publisher>> following = new Capture<List<Publisher>>();
        FollowManager.fetchFollowingPublishers("1", USER, "token", USER, "", following);
        assertEquals("pub_laughs", following.await().get(0).getId());

        Capture<TopPublisherData> top = new Capture<TopPublisherData>();
        FollowManager.fetchTopFollowing(USER, "token", USER, top);
        assertEquals(1, top.await().getData().size());
        // fetchTopFollowing also stores its result in FileCache under top_follow_cache, holding
        // the same single publisher.
        assertEquals(1, ((TopPublisherData) FileCache.getInstance().get("top_follow_cache")).getData().size());

        Capture<UserProfile> profile = new Capture<UserProfile>();
        CommentResponse.requestPublisherInfo(USER, "token", "pub_laughs", profile);
        assertEquals(431, profile.await().getFollowerCount());

        Capture<FollowResponse> unfollow = new Capture<FollowResponse>();
        FollowManager.setPublisherFollow(USER, "token", true, "pub_laughs", unfollow);
        unfollow.await();
        assertFalse(FollowManager.isFollowed("pub_laughs"));
        Capture<List<Publisher>> none = new Capture<List<Publisher>>();
        FollowManager.fetchFollowingPublishers("1", USER, "token", USER, "", none);
        // After the unfollow the server's list is empty, not only the local follow set.
        assertTrue(none.await().isEmpty());
    }

    @Test
    public void storedFollowsAndLikesChangeBeforeTheyAreLoaded() throws Exception {
        FileCache.getInstance().put("follow_cache", new ArrayList<String>(Collections.singletonList("pub_old")));
        // Nulling followedIds makes FollowManager read follow_cache when it next needs the set.
        // clearFollowed runs before that load, and pub_old must stay gone afterwards.
        FollowManager.followedIds = null;
        FollowManager.clearFollowed();
        assertFalse(FollowManager.isFollowed("pub_old"));

        OVideo liked = OVideo.parse(new JSONObject().put("contentid", "v05")
                .put("publisher_info", new JSONObject().put("id", "pub_laughs")), null, null);
        FileCache.getInstance().put("like_cache", new ArrayList<OVideo>(Collections.singletonList(liked)));
        // The same holds for LikeCache: with likeList nulled, remove runs against a list not yet
        // loaded from like_cache, and contains must still report the video as not liked.
        LikeCache.likeList = null;
        LikeCache.remove(liked);
        assertFalse(LikeCache.contains(liked));
    }

    @Test
    public void commentsListLikeAndSend() {
        Capture<List<Comment>> list = new Capture<List<Comment>>();
        // Loads the normal list with a count of 10. Below, the same video is loaded with the last
        // argument true and a count of 3, and that list's first comment carries the like.
        CommentLoader.loadComment(list, "us", "v12", 10, null, null, false);
        Comment comment = list.await().get(0);
        assertEquals("The printer won", comment.getContent());
        assertFalse(comment.isHaveLiked());

        Capture<Boolean> like = new Capture<Boolean>();
        CommentLoader.likeComment(like, "us", comment.getId(), "v12", true);
        assertTrue(like.await());
        Capture<List<Comment>> hot = new Capture<List<Comment>>();
        CommentLoader.loadComment(hot, "us", "v12", 3, null, null, true);
        assertTrue(hot.await().get(0).isHaveLiked());
        // The like adds exactly one to the count. Calling await() twice is harmless because the
        // Capture keeps its first result.
        assertEquals(comment.getLikeCount() + 1, hot.await().get(0).getLikeCount());

        Capture<Comment> sent = new Capture<Comment>();
        // Content with an ampersand must come back unchanged, both from the send and as the first
        // comment of the reloaded list.
        CommentLoader.sendComment(sent, "us", "channel", "v12", "Me too & more", null, "1");
        assertEquals("Me too & more", sent.await().getContent());
        Capture<List<Comment>> after = new Capture<List<Comment>>();
        CommentLoader.loadComment(after, "us", "v12", 10, null, null, false);
        assertEquals("Me too & more", after.await().get(0).getContent());
        // A response with code 1 and a message parses to null rather than to an empty response.
        assertNull(CommentResponse.parse("{\"code\":1,\"msg\":\"no such video\"}"));
    }

    @Test
    public void listImpressionsGoOutWithTheNextEvent() throws Exception {
        final List<String> reports = Backend.reports();
        final int before = reports.size();
        OVideo shown = OVideo.parse(new JSONObject().put("contentid", "v03")
                .put("publisher_info", new JSONObject().put("id", "pub_laughs")), null, null);
        OVideo acted = OVideo.parse(new JSONObject().put("contentid", "v08")
                .put("publisher_info", new JSONObject().put("id", "pub_laughs")), null, null);
        // The impression from reportList is not sent on its own. It goes out in the same report as
        // the action event below, and comes first in it.
        V3Reporter.reportList("0x001d0101", "upack", Collections.<Reportable>singletonList(shown), 5L, null, false);
        V3Reporter.reportVideoAction("0x001d0101", "upack", acted);
        // Idles the main looper until a report beyond those counted before arrives, or fails after
        // 10 s.
        Capture.idleUntil(new Capture.Condition() {
            @Override
            public boolean holds() {
                return reports.size() > before;
            }
        });
        String report = reports.get(before);
        // A report is recorded as its host and path, a newline, then the JSON array of events.
        assertTrue(report, report.startsWith("cr.m.newsreport.example/news/report\n"));
        JSONArray events = new JSONArray(report.substring(report.indexOf('\n') + 1));
        assertEquals(2, events.length());
        // act "1" is the list impression and "8" the video action, in the order they were
        // reported.
        assertEquals("1", events.getJSONObject(0).getString("act"));
        assertEquals("v03", events.getJSONObject(0).getString("contentid"));
        assertEquals("8", events.getJSONObject(1).getString("act"));
        assertEquals("v08", events.getJSONObject(1).getString("contentid"));
    }
}
