/*
 * Builds feed, album, detail, album-list, hot-publisher and discovery requests with RequestBuilder
 * and checks the parsed beans. send() submits each request to VideoPreloader and blocks on a
 * Capture until the callback arrives. setUp clears the recommend feed's FileCache entry under
 * FEED_KEY. The cache tests then seed that entry with cached() data, whose sTime makes it fresh or
 * stale against a 3600 ttl. ids() turns a mixed item list into content ids and class names, so
 * order can be asserted as one string.
 */
package com.cmcm.osvideo.sdk.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.loader.ORequest.RequestType;
import com.cmcm.osvideo.sdk.loader.bean.OAlbum;
import com.cmcm.osvideo.sdk.loader.bean.OAlbumCover;
import com.cmcm.osvideo.sdk.loader.bean.OAlbumData;
import com.cmcm.osvideo.sdk.loader.bean.ODiscoveryData;
import com.cmcm.osvideo.sdk.loader.bean.OHotPublisherData;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.loader.bean.OVideoData;
import com.cmcm.osvideo.support.Backend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The feed requests RequestBuilder makes, sent through VideoPreloader and RequestManager's queue
 * to the backend stand-in, and the cache rules of VideoListRequest.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRequestsTest {

    private static final String RECOMMEND = VideoListFragment.SCENARIO_RECOMMEND;
    /**
     * The cache key of the recommend feed, with a null first argument. Every feed test reads or
     * writes this one FileCache entry.
     */
    private static final String FEED_KEY = RequestBuilder.getCacheKey(null, RECOMMEND);

    @Before
    public void setUp() {
        Backend.start();
        VideoSDKManager.setApplication(RuntimeEnvironment.getApplication());
        VideoSDKManager.setFallbackProductId("tester");
        // Removing the entry gives each test an empty feed cache, so an init request goes to the
        // network unless the test seeds the cache first.
        FileCache.getInstance().remove(FEED_KEY);
    }

    private static <T> T send(ORequest<T> request) {
        Capture<T> capture = new Capture<T>();
        // The Capture becomes the listener before submit, so the outcome reaches the object that
        // await() polls.
        request.setListener(capture);
        VideoPreloader.submit(request);
        return capture.await();
    }

    private static List<String> ids(List<Serializable> items) {
        List<String> ids = new ArrayList<String>();
        for (Serializable item : items) {
            // Items that are not OVideo, such as albums and album covers, appear by class simple
            // name, for example OAlbum.
            ids.add(item instanceof OVideo ? ((OVideo) item).getContentId() : item.getClass().getSimpleName());
        }
        return ids;
    }

    private static OVideoData cached(long sTime, String... contentIds) throws Exception {
        OVideoData data = new OVideoData();
        for (String id : contentIds) {
            // Each video gets the small JSON used throughout these tests: a content id and a
            // publisher_info holding an id.
            data.getData().add(OVideo.parse(new JSONObject()
                    .put("contentid", id).put("publisher_info", new JSONObject().put("id", "p")), null, null));
        }
        // sTime is in seconds, as the fresh test passes System.currentTimeMillis() / 1000. With
        // ttl 3600, an sTime of 1 expired 3601 s after the epoch and so is always stale, while the
        // current second stays fresh for an hour.
        data.setSTime(sTime);
        data.setTtl(3600);
        return data;
    }

    @Test
    public void feedPagesAndPullMoreAppends() {
        OVideoData first = send(RequestBuilder.newRecommendFreshRequest(RequestType.TYPE_INIT, "", RECOMMEND));
        assertEquals(10, first.getData().size());
        OVideo youtube = (OVideo) first.getData().get(0);
        assertEquals("v01", youtube.getContentId());
        assertEquals(OVideo.TYPE_YOUTUBE, youtube.getVideoType());
        assertEquals("ytSample0001", youtube.getVideoId());
        OVideo facebook = (OVideo) first.getData().get(1);
        assertEquals(OVideo.TYPE_FACEBOOK, facebook.getVideoType());
        assertEquals("1000000000000002", facebook.getVideoId());

        OVideoData more = send(RequestBuilder.newRecommendFreshRequest(RequestType.TYPE_PULL_MORE,
                ((OVideo) first.getData().get(9)).getOffset(), RECOMMEND));
        assertEquals("[v11, v12, v13, v14, OAlbum, OAlbumCover, ad1, web1]", ids(more.getData()).toString());
        // 18 = 10 first-page items + 8 pull-more items, so pull-more appends to the cached feed
        // instead of replacing it.
        assertEquals(18, ((OVideoData) FileCache.getInstance().get(FEED_KEY)).getData().size());
    }

    @Test
    public void actionFlagIsOneBitOfTheValue() {
        // Flag 1 tests the lowest bit: 0x03 (binary 11) has it and 0x02 (binary 10) lacks it, so
        // the flag acts as a mask, not a bit index.
        assertTrue(RequestBuilder.isFlagSet(1, "0x03"));
        assertFalse(RequestBuilder.isFlagSet(1, "0x02"));
    }

    @Test
    public void freshCacheIsServedWithoutNetwork() throws Exception {
        OVideoData fresh = cached(System.currentTimeMillis() / 1000, "cached");
        FileCache.getInstance().put(FEED_KEY, fresh);
        // Only requests recorded after this count are checked, so traffic from before the send
        // cannot fail the assertion.
        int before = Backend.requests().size();
        OVideoData data = send(RequestBuilder.newRecommendFreshRequest(RequestType.TYPE_INIT, "", RECOMMEND));
        assertEquals("[cached]", ids(data.getData()).toString());
        for (String request : Backend.requests().subList(before, Backend.requests().size())) {
            assertFalse(request, request.contains("/api/fresh"));
        }
    }

    @Test
    public void pullNewPrependsAndResetDrops() throws Exception {
        // With sTime 1 this cached feed is already expired. The PULL_NEW result for offset "4",
        // v01 to v04, is merged in front of the cached v05.
        FileCache.getInstance().put(FEED_KEY, cached(1, "v05"));
        send(RequestBuilder.newRecommendFreshRequest(RequestType.TYPE_PULL_NEW, "4", RECOMMEND));
        OVideoData merged = (OVideoData) FileCache.getInstance().get(FEED_KEY);
        assertEquals("[v01, v02, v03, v04, v05]", ids(merged.getData()).toString());

        // a stale cache goes to the network, whose first page says reset
        FileCache.getInstance().put(FEED_KEY, cached(1, "stale"));
        send(RequestBuilder.newRecommendFreshRequest(RequestType.TYPE_INIT, "", RECOMMEND));
        // The resulting entry has 10 items and no stale one, so the reset replaced the cached list
        // instead of merging into it.
        List<String> ids = ids(((OVideoData) FileCache.getInstance().get(FEED_KEY)).getData());
        assertEquals(10, ids.size());
        assertFalse(ids.contains("stale"));
    }

    @Test
    public void albumHasItsCoverAndVideos() {
        OVideoData album = send(RequestBuilder.newAlbumRequest(RequestType.TYPE_NO_CACHE, "alb_live",
                VideoListFragment.SCENARIO_ALBUM_DETAIL));
        // The album cover comes first, then the album's videos, each carrying the album id.
        assertEquals("[OAlbumCover, v01, v04, v07, v11]", ids(album.getData()).toString());
        assertEquals("Live music", ((OAlbumCover) album.getData().get(0)).getTitle());
        assertEquals("alb_live", ((OVideo) album.getData().get(1)).getAlbumId());
    }

    @Test
    public void detailAndDetailList() {
        OVideo detail = send(RequestBuilder.newDetailRequest(RequestType.TYPE_NO_CACHE, "v02", RECOMMEND));
        assertEquals("Last-minute winner", detail.getTitle());
        assertEquals("pub_goals", detail.getPublisher().getId());

        OVideoData related = send(RequestBuilder.newDetailListRequest(RequestType.TYPE_NO_CACHE, "v01",
                "pub_tunes", "5", VideoListFragment.SCENARIO_PUBLISHER));
        assertEquals("[v04, v07, v11, v02, v03]", ids(related.getData()).toString());
    }

    @Test
    public void albumListHotPublishersAndDiscovery() {
        OAlbumData albums = send(RequestBuilder.newAlbumListRequest(RequestType.TYPE_NO_CACHE, "",
                VideoListFragment.SCENARIO_ALBUM));
        assertEquals(3, albums.getData().size());
        assertEquals("alb_live", ((OAlbum) albums.getData().get(0)).getContentId());

        OHotPublisherData hot = send(RequestBuilder.newHotPublishersRequest(RequestType.TYPE_NO_CACHE, ""));
        assertEquals(4, hot.getData().size());
        OHotPublisherData.OHotPublisherInfo info = (OHotPublisherData.OHotPublisherInfo) hot.getData().get(0);
        assertEquals("pub_tunes", info.publisher.getId());
        // The first hot publisher carries its own list of three hot videos.
        assertEquals(3, info.hotVideoList.size());

        ODiscoveryData discovery = send(RequestBuilder.newTabDiscoverRequest(RequestType.TYPE_NO_CACHE,
                VideoListFragment.SCENARIO_DISCOVERY_CATEGORY));
        assertEquals(3, discovery.getAlbumData().size());
        assertEquals(4, discovery.getTopPublisherData().size());
        assertEquals(4, discovery.getCategoryData().size());
    }
}
