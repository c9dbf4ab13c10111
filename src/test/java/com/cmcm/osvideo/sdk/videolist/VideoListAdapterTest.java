/*
 * Creates and binds every card kind of VideoListAdapter against a real RecyclerView parent, then
 * checks what the holders show. The first test binds five items, one per card kind, for each
 * VideoItemType value. It builds a fresh adapter after each type change, so every round's holders
 * come from that style's layouts. The second test rebinds one holder to a different item and
 * checks that fields set for the first item are cleared or hidden for the second.
 */
package com.cmcm.osvideo.sdk.videolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.VideoSDKManager.VideoItemType;
import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.loader.LikeCache;
import com.cmcm.osvideo.sdk.loader.bean.OAlbum;
import com.cmcm.osvideo.sdk.loader.bean.OAlbumCover;
import com.cmcm.osvideo.sdk.loader.bean.OHotPublisherData;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.osvideo.sdk.videolist.holder.AlbumViewHolder;
import com.cmcm.osvideo.sdk.videolist.holder.ContainerViewHolder;
import com.cmcm.osvideo.sdk.videolist.holder.FeedViewHolder;
import com.cmcm.osvideo.sdk.videolist.holder.HotPublisherViewHolder;
import com.cmcm.videome.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The feed's cards as VideoListAdapter makes and binds them from the item layouts, in both item
 * styles: each holder finds the views the adapter fills.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {

    @Test
    public void everyCardBindsInBothItemStyles() throws Exception {
        // Set first, since both the adapter and the item type setting go through VideoSDKManager.
        VideoSDKManager.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));

        Publisher publisher = Publisher.parse(new JSONObject("{\"id\":\"p1\",\"name\":\"Chef\"}"));
        OVideo video = new OVideo();
        video.setContentId("v1");
        video.setTitle("A video");
        video.setDuration(75);
        video.setRatio(1.78f);
        video.setLikeCount(12);
        video.setCType("");
        video.setAction("");
        video.setPublisher(publisher);
        OVideo ad = new OVideo();
        // Only ctype "0x40" is set; this item binds as the second card, a ContainerViewHolder.
        ad.setCType("0x40");
        OAlbum album = OAlbum.parse(new JSONObject("{\"contentid\":\"a1\",\"title\":\"Best\",\"items_cnt\":7}"));
        OAlbumCover cover = OAlbumCover.parse(new JSONObject("{\"title\":\"Cover\",\"summary\":\"About\"}"));
        OHotPublisherData.OHotPublisherInfo hot = new OHotPublisherData.OHotPublisherInfo();
        hot.publisher = publisher;
        hot.followingCount = 5;
        hot.hotVideoList.add(video);
        // The list order fixes the positions the casts below rely on: 0 video, 1 ad, 2 album, 3
        // album cover, 4 hot publisher.
        ArrayList<Serializable> items = new ArrayList<Serializable>();
        items.add(video);
        items.add(ad);
        items.add(album);
        items.add(cover);
        items.add(hot);

        for (VideoItemType type : VideoItemType.values()) {
            // The type is set before the adapter is made, so this round's holders use that style.
            VideoSDKManager.getInstance().setVideoItemType(type);
            VideoListAdapter adapter = new VideoListAdapter(activity, VideoListFragment.SCENARIO_RECOMMEND, null);
            adapter.addItems(items, "pack", false, null);
            RecyclerView.ViewHolder[] holders = new RecyclerView.ViewHolder[items.size()];
            for (int i = 0; i < items.size(); i++) {
                // Each position gets its own holder, created for its view type and bound once.
                holders[i] = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holders[i], i);
            }

            FeedViewHolder feed = (FeedViewHolder) holders[0];
            // The cover view carries the bound video itself as its tag under R.id.video_cover.
            assertSame(video, feed.cover.getTag(R.id.video_cover));
            assertEquals("A video", feed.title.getText().toString());
            assertEquals("Chef", feed.publisherName.getText().toString());
            // Within the follow layout, follow_text must show and following_text must be hidden
            // for this publisher.
            assertEquals(View.VISIBLE, feed.followLayout.findViewById(R.id.follow_text).getVisibility());
            assertEquals(View.GONE, feed.followLayout.findViewById(R.id.following_text).getVisibility());
            assertEquals(View.GONE, ((ContainerViewHolder) holders[1]).divider.getVisibility());
            // items_cnt 7 only has to appear somewhere in the count text, whatever words surround
            // it.
            assertTrue(((AlbumViewHolder) holders[2]).count.getText().toString().contains("7"));
            assertEquals("About", ((AlbumViewHolder) holders[3]).coverSummary.getText().toString());
            // followingCount 5 becomes "5 followers"; the avatar is tagged with the publisher
            // object itself.
            assertEquals("5 followers", ((HotPublisherViewHolder) holders[4]).followers.getText().toString());
            assertSame(publisher, ((HotPublisherViewHolder) holders[4]).avatar.getTag(R.id.avatar));

            // A tap on the like toggle likes the video.
            boolean liked = LikeCache.contains(video);
            feed.likeButton.performClick();
            assertEquals(!liked, LikeCache.contains(video));
        }
    }

    private static OVideo video(String id, Publisher publisher, int duration) {
        // Builds the minimal video the bind needs: id, duration, ratio, empty ctype and action,
        // and a publisher that may be null.
        OVideo video = new OVideo();
        video.setContentId(id);
        video.setDuration(duration);
        video.setRatio(1.78f);
        video.setCType("");
        video.setAction("");
        video.setPublisher(publisher);
        return video;
    }

    /** A recycled row bound to another item keeps nothing of the item it showed before. */
    @Test
    public void aRecycledRowShowsOnlyItsNewItem() throws Exception {
        VideoSDKManager.setApplication(RuntimeEnvironment.getApplication());
        VideoSDKManager.getInstance().setVideoItemType(VideoItemType.STANDARD);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        Publisher publisher = Publisher.parse(new JSONObject("{\"id\":\"p1\",\"name\":\"Chef\"}"));
        OHotPublisherData.OHotPublisherInfo two = new OHotPublisherData.OHotPublisherInfo();
        two.publisher = publisher;
        // The first hot publisher has two videos and the second only one, so their second cover
        // slots differ.
        two.hotVideoList.add(video("v1", publisher, 75));
        two.hotVideoList.add(video("v2", publisher, 30));
        OHotPublisherData.OHotPublisherInfo one = new OHotPublisherData.OHotPublisherInfo();
        one.publisher = publisher;
        one.hotVideoList.add(video("v3", publisher, 75));
        ArrayList<Serializable> items = new ArrayList<Serializable>();
        items.add(two);
        items.add(one);
        items.add(video("v1", publisher, 75));
        items.add(video("v4", null, 75));
        VideoListAdapter adapter = new VideoListAdapter(activity, VideoListFragment.SCENARIO_RECOMMEND, null);
        adapter.addItems(items, "pack", false, null);

        // A hot publisher with one video leaves the second cover without a duration.
        HotPublisherViewHolder hot = (HotPublisherViewHolder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        // Binding the two-video publisher fills the second duration; rebinding the same holder to
        // the one-video publisher must clear it to empty text.
        adapter.onBindViewHolder(hot, 0);
        assertFalse(hot.secondDuration.getText().toString().isEmpty());
        adapter.onBindViewHolder(hot, 1);
        assertEquals("", hot.secondDuration.getText().toString());

        // A video without a publisher binds, with no follow button.
        FeedViewHolder feed = (FeedViewHolder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(2));
        // v1 has a publisher, so the follow layout shows; rebinding the holder to v4, whose
        // publisher is null, must hide it.
        adapter.onBindViewHolder(feed, 2);
        assertEquals(View.VISIBLE, feed.followLayout.getVisibility());
        adapter.onBindViewHolder(feed, 3);
        assertEquals(View.GONE, feed.followLayout.getVisibility());
    }
}
