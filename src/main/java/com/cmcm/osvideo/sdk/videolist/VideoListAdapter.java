/*
 * Feeds a RecyclerView with a mixed list of videos, ad slots, albums, album covers and
 * hot-publisher cards. It picks a row layout from each item's class and sizes images to a 1.78
 * width-to-height box based on the shorter screen side. Items arrive through addItems, which puts
 * a new page at the top or the end; for fresh recommend loads it also drops older copies of a
 * sticky item and rewrites the file cache. Binding stores the item objects in view tags, and one
 * shared click listener reads those tags to toggle a like, follow a publisher, open a publisher
 * page or open the video detail player. Follow actions wait in pendingRunnable until the user logs
 * in, runPendingAction resumes them, and findNextVideo and findPreviousVideo walk the same list to
 * step between playable videos.
 */
package com.cmcm.osvideo.sdk.videolist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.fragments.PublisherVideoFragment;
import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.loader.FileCache;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.loader.FollowResponse;
import com.cmcm.osvideo.sdk.loader.LikeCache;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.loader.RequestBuilder;
import com.cmcm.osvideo.sdk.loader.SimpleCallback;
import com.cmcm.osvideo.sdk.loader.bean.ContentItem;
import com.cmcm.osvideo.sdk.loader.bean.OAlbum;
import com.cmcm.osvideo.sdk.loader.bean.OAlbumCover;
import com.cmcm.osvideo.sdk.loader.bean.OHotPublisherData;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.loader.bean.OVideoData;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.report.V3Reporter;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.utilities.DensityUtils;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.NetworkUtils;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.sdk.videolist.holder.AlbumViewHolder;
import com.cmcm.osvideo.sdk.videolist.holder.ContainerViewHolder;
import com.cmcm.osvideo.sdk.videolist.holder.FeedViewHolder;
import com.cmcm.osvideo.sdk.videolist.holder.HotPublisherViewHolder;
import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.osvideo.sdk.view.FollowLayout;
import com.cmcm.osvideo.sdk.view.VideoDetailCallback;
import com.cmcm.osvideo.sdk.view.VideoDetailController;
import com.cmcm.osvideo.sdk.view.VideoDetailView;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.videome.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Holds items of several classes (OVideo, OAlbum, OAlbumCover, hot publisher info,
     * ContentItem); getItemViewType picks the row kind from the class, and getItems hands out this
     * same list, not a copy.
     */
    ArrayList<Serializable> items;
    VideoListView videoListView;
    /**
     * Last non-null source id given to addItems; it is passed to the detail player and to the like
     * reports.
     */
    String sourceId = null;
    /**
     * Compared with VideoListFragment scenario constants: publisher rows hide their header,
     * recommend loads adjust sticky items, and guess-you-like reports publisher clicks.
     * onCreateViewHolder calls equals on it, so it must not be null.
     */
    String scenario = null;
    private int screenWidth = 0;
    boolean hasPendingUpdate;
    /**
     * Follow action built by followPublisher; it stays set while the user logs in and clears
     * itself after it runs.
     */
    Runnable pendingRunnable = null;
    boolean hasMore = true;

    /**
     * Ad views kept per list item, so a rebind of the same item shows the same view; lookups use
     * the item's equals and hashCode.
     */
    private HashMap<Serializable, View> adViewCache = new HashMap<>();

    public VideoListAdapter(Context context, String scenario, VideoListView videoListView) {
        this.context = context;
        this.scenario = scenario;
        this.videoListView = videoListView;
        items = new ArrayList<>();
        // The shorter screen side is used so row images get the portrait size even when the device
        // is rotated; a 1080x1920 screen gives 1080 either way.
        screenWidth = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    }

    /**
     * Resumes a follow action queued by followPublisher. If the user is still logged out at this
     * point, the action is dropped rather than kept for later.
     */
    public final void runPendingAction() {
        if (pendingRunnable != null) {
            if (VideoSDKManager.getInstance().isLoggedIn()) {
                pendingRunnable.run();
            } else {
                pendingRunnable = null;
            }
        }
    }

    /**
     * Adds a page of items at the top (top true) or at the end. Nothing is added for a null or
     * empty list, but a non-null sourceId is still stored. The RecyclerView is not notified here,
     * so the caller has to notify after the call.
     */
    public final void addItems(ArrayList<Serializable> list, String sourceId, boolean top, ORequest request) {
        if (null != list && !list.isEmpty()) {

            boolean shouldAdjustStickItem = false;
            String stickItemId = null;

            // Only the recommend scenario checks for a sticky item, and only with a request that
            // loads fresh content (init, pull new, no cache, always network).
            if (VideoListFragment.SCENARIO_RECOMMEND.equals(scenario) && null != request) {

                final ORequest.RequestType requestType = request.getRequestType();
                if (ORequest.RequestType.TYPE_INIT == requestType || ORequest.RequestType.TYPE_PULL_NEW == requestType
                        || ORequest.RequestType.TYPE_NO_CACHE == requestType || ORequest.RequestType.TYPE_ALWAYS_REQUEST_NET_WORK == requestType) {
                    shouldAdjustStickItem = true;
                }
            }
            if (shouldAdjustStickItem) {

                // Only the first item of the incoming page is checked; a ContentItem there with
                // isNeedStick gives the id whose older copies are removed.
                if (null != list && !list.isEmpty() && list.get(0) != null && list.get(0) instanceof ContentItem) {
                    final ContentItem contentItem = (ContentItem) list.get(0);
                    if (contentItem.isNeedStick()) {
                        stickItemId = contentItem.getContentId();
                    }
                }
            }

            // a sticky item from a fresh load replaces its older copies in the list
            boolean adjusted = false;
            if (null != stickItemId && null != this.items && !this.items.isEmpty()) {
                // Walking from the end lets remove(i) run without shifting the indexes still to be
                // visited. Every old entry with the same content id is removed, not just the
                // first, and the incoming copy survives because the new page is not added yet.
                for (int i = this.items.size() - 1; i >= 0; --i) {
                    if (this.items.get(i) instanceof ContentItem) {
                        final ContentItem oldStickItem = (ContentItem) this.items.get(i);
                        if (stickItemId.equals(oldStickItem.getContentId())) {
                            this.items.remove(i);
                            adjusted = true;
                        }
                    }
                }
            }

            // pos is always 0, so a top insert puts the new page before every existing item; for
            // example, three old items and two new ones give new, new, old, old, old.
            int pos = 0;

            items.addAll(top ? pos : items.size(), list);

            // When an old sticky copy was removed, the cached response under the request's cache
            // URL is rewritten with the merged list, so the cached copy matches the list now held.
            if (adjusted && null != request) {
                final String url = request.getCacheUrl();
                // A shallow copy is taken here, so later changes to items do not reach the posted
                // write.
                final ArrayList<Serializable> data = new ArrayList<>();
                data.addAll(items);
                // The cache write is posted through ThreadUtils rather than run inline. It only
                // replaces the video list when the stored object is an OVideoData and leaves
                // anything else alone.
                ThreadUtils.post(1, new Runnable() {
                    @Override
                    public void run() {
                        Object cached = FileCache.getInstance().get(url);
                        if (cached instanceof OVideoData) {
                            ((OVideoData) cached).setVideoList(data);
                            FileCache.getInstance().put(url, cached);
                        }
                    }
                });
            }
        }
        if (sourceId != null) {
            this.sourceId = sourceId;
        }
    }

    /**
     * Empties the list without notifying the RecyclerView.
     */
    public final void clearItems() {
        items.clear();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0:

                final int imgWidth = screenWidth;
                // Starting cover height for a 1.78 box, for example 1080 / 1.78 = 606;
                // onBindViewHolder recomputes it from each video's own ratio.
                final int imgHeight = (int) (screenWidth / 1.78f);

                // The feed layout comes from the SDK's configured item type, so standard and
                // compact rows share this path.
                int layoutId = VideoSDKManager.getInstance().getVideoItemType().getLayoutResId();

                View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                ViewGroup rootView = (ViewGroup) view;
                // On a publisher's own page the publisher header is hidden and the divider is
                // moved to the first child position of the row.
                if (scenario.equals(VideoListFragment.SCENARIO_PUBLISHER)) {
                    if (rootView.findViewById(R.id.publisher_header_row) != null) {
                        rootView.findViewById(R.id.publisher_header_row).setVisibility(View.GONE);
                    }
                    View divider = rootView.findViewById(R.id.item_divider);
                    rootView.removeView(divider);
                    rootView.addView(divider, 0);
                }
                holder = new FeedViewHolder(view);
                ViewGroup.LayoutParams params = ((FeedViewHolder) holder).cover.getLayoutParams();
                params.width = imgWidth;
                params.height = imgHeight;
                // Each clickable child of the feed row shares itemClickListener. The avatar,
                // follow button, action bar and view count are present only in some layouts, so
                // they are null-checked.
                holder.itemView.setOnClickListener(itemClickListener);
                if (((FeedViewHolder) holder).avatar != null) {
                    ((FeedViewHolder) holder).avatar.setOnClickListener(itemClickListener);
                }
                ((FeedViewHolder) holder).publisherName.setOnClickListener(itemClickListener);
                if (((FeedViewHolder) holder).followLayout != null) {
                    ((FeedViewHolder) holder).followLayout.setOnClickListener(itemClickListener);
                }
                ((FeedViewHolder) holder).likeButton.setOnClickListener(itemClickListener);
                ((FeedViewHolder) holder).shareButton.setOnClickListener(itemClickListener);
                if (((FeedViewHolder) holder).actionBar != null) {
                    ((FeedViewHolder) holder).actionBar.setOnClickListener(itemClickListener);
                }
                ((FeedViewHolder) holder).actionDivider.setOnClickListener(itemClickListener);
                ((FeedViewHolder) holder).title.setOnClickListener(itemClickListener);
                ((FeedViewHolder) holder).commentButton.setOnClickListener(itemClickListener);
                if (((FeedViewHolder) holder).viewCount != null) {
                    ((FeedViewHolder) holder).viewCount.setOnClickListener(itemClickListener);
                }
                break;
            case 4:

                view = null;
                // Ad slots choose the standard or compact slot layout; the ad view itself is put
                // in during binding.
                if (VideoSDKManager.getInstance().getVideoItemType() == VideoSDKManager.VideoItemType.STANDARD) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.os_ad_slot_standard, parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.os_ad_slot_compact, parent, false);
                }
                holder = new ContainerViewHolder(view);

                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.os_album_item, parent, false);
                // Albums share one layout. The item type decides which separator line shows, and
                // compact also hides the standard-only part.
                if (VideoSDKManager.getInstance().getVideoItemType() == VideoSDKManager.VideoItemType.COMPACT) {
                    view.findViewById(R.id.compact_only_line).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.album_standard_only).setVisibility(View.GONE);
                } else if (VideoSDKManager.getInstance().getVideoItemType() == VideoSDKManager.VideoItemType.STANDARD) {
                    view.findViewById(R.id.standard_only_line).setVisibility(View.VISIBLE);
                }

                View imageFrame = view.findViewById(R.id.album_image_frame);
                ViewGroup.LayoutParams lp = imageFrame.getLayoutParams();
                lp.width = screenWidth;
                lp.height = (int) (screenWidth / 1.78f);
                imageFrame.setLayoutParams(lp);
                holder = new AlbumViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.os_album_cover_item, parent, false);
                // Album covers reuse AlbumViewHolder with their own layout and get the same 1.78
                // image frame as albums.
                imageFrame = view.findViewById(R.id.album_image_frame);
                ViewGroup.LayoutParams lp2 = imageFrame.getLayoutParams();
                lp2.width = screenWidth;
                lp2.height = (int) (screenWidth / 1.78f);
                imageFrame.setLayoutParams(lp2);
                holder = new AlbumViewHolder(view);
                break;

            case 3:

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.os_hot_publisher_item, parent, false);

                holder = new HotPublisherViewHolder(view);
                ViewGroup.LayoutParams lp3 = ((HotPublisherViewHolder) holder).firstCover.getLayoutParams();
                ViewGroup.LayoutParams lp4 = ((HotPublisherViewHolder) holder).secondCover.getLayoutParams();
                // The two covers side by side split the screen width minus a 2dp gap. At a density
                // where 2dp is 6px, a 1080px width gives (1080 - 6) / 2 = 537 wide and 537 / 1.78
                // = 301 high for each.
                lp3.width = (screenWidth - DensityUtils.dpToPx(2.0F)) / 2;
                lp4.width = lp3.width;
                lp3.height = (int) (lp3.width / 1.78f);
                lp4.height = lp3.height;

                ((HotPublisherViewHolder) holder).avatar.setOnClickListener(itemClickListener);

                ((HotPublisherViewHolder) holder).name.setOnClickListener(itemClickListener);
                ((HotPublisherViewHolder) holder).followLayout.setOnClickListener(itemClickListener);
                break;
        }
        return holder;
    }

    @Override
    public final int getItemViewType(int position) {
        final Object item = items.get(position);
        int viewType = -2;

        if (item instanceof OVideo) {
            OVideo video = (OVideo) item;
            viewType = 0;

            // The literal is the receiver of equals, so a null CType counts as a normal video
            // here.
            if (("0x40").equals(video.getCType())) {
                viewType = 4;
                Logger2.logDebug(VideoListAdapter.class.getSimpleName(), "get an ad position from server");
            }
        } else if (item instanceof OAlbum) {
            viewType = 1;
        } else if (item instanceof OAlbumCover) {
            viewType = 2;
        } else if (item instanceof OHotPublisherData.OHotPublisherInfo) {
            viewType = 3;
        }

        return viewType;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position at or past the end of the list is ignored instead of throwing.
        if (items == null || items.size() <= position) {
            return;
        }

        Serializable item = items.get(position);
        if (item instanceof OVideo) {
            if (holder instanceof FeedViewHolder) {
                OVideo video = (OVideo) item;
                boolean standard = VideoSDKManager.getInstance().getVideoItemType() == VideoSDKManager.VideoItemType.STANDARD;
                FeedViewHolder vh = (FeedViewHolder) holder;
                ViewGroup.LayoutParams params = ((FeedViewHolder) holder).cover.getLayoutParams();
                // Cover height follows the video's own ratio: width 1080 with ratio 1.78 gives
                // 606, and ratio 1.0 gives 1080. Layout params are set again only when the height
                // changed, which spares a layout request on a plain rebind.
                int height = (int) (params.width / video.getRatio());
                if (params.height != height) {
                    params.height = height;
                    ((FeedViewHolder) holder).cover.setLayoutParams(params);
                }

                // Records the row index on the video itself.
                video.setPosInVideoList(position);
                String url = video.getThumbnail();
                // A null thumbnail still calls loadImage, so the placeholder replaces whatever the
                // recycled row showed before.
                if (url != null) {
                    vh.cover.loadImageWithFade(url, standard ?
                            R.drawable.img_placeholder_big : R.drawable.img_placeholder_compact, true);
                } else {
                    vh.cover.loadImage(null, standard ?
                            R.drawable.img_placeholder_big : R.drawable.img_placeholder_compact);
                }

                if (video.getPublisher() != null) {
                    // The name view carries the publisher under R.id.name, which sends taps on it
                    // to openPublisherPage.
                    vh.publisherName.setText(video.getPublisher().getName());
                    vh.publisherName.setTag(R.id.name, video.getPublisher());
                    vh.duration.setText(AppUtils.formatDuration(video.getDuration()));
                    if (vh.avatar != null) {
                        vh.avatar.loadImage(video.getPublisher().getIcon(), R.drawable.ic_default_avatar);
                    }
                }
                // openVideoDetail finds this view by R.id.video_cover and reads the video from this tag.
                vh.cover.setTag(R.id.video_cover, video);
                vh.title.setText(video.getTitle());
                // Title, comment button and view count carry the video under R.id.action_comment,
                // a key the click listener does not check, so taps on them fall through to
                // openVideoDetail.
                vh.title.setTag(R.id.action_comment, video);
                // The plain tag holds the whole row view.
                vh.title.setTag(holder.itemView);
                if (vh.followLayout != null) {
                    // Follow state is read from FollowManager on each bind, so rebinding after
                    // updateFollowState shows the new state. A video without a publisher has no one
                    // to follow, so the button is hidden.
                    vh.followLayout.setFollowed(video.getPublisher() != null
                            && FollowManager.isFollowed(video.getPublisher().getId()));
                    vh.followLayout.setVisibility(video.getPublisher() != null ? View.VISIBLE : View.GONE);
                    vh.followLayout.setTag(R.id.follow_layout, video);
                }
                vh.commentButton.setText(video.getCommentCountText());
                vh.commentButton.setTag(R.id.action_comment, video);
                // Like state comes from LikeCache. The standard layout shows the count, while the
                // compact one shows only the icon with empty text, so toggleLike may find no
                // number to parse.
                boolean like = LikeCache.contains(video);
                if (standard) {
                    vh.likeButton.setCompoundDrawablesWithIntrinsicBounds(like ?
                            R.drawable.ic_like_on : R.drawable.ic_like_off, 0, 0, 0);
                    vh.likeButton.setText(video.getLikeCountText(like));
                } else {
                    vh.likeButton.setCompoundDrawablesWithIntrinsicBounds(like ?
                            R.drawable.ic_like_on_compact : R.drawable.ic_like_off_feed, 0, 0, 0);
                    vh.likeButton.setText("");
                }
                // The R.id.action_like tag sends clicks on this view to toggleLike.
                vh.likeButton.setTag(R.id.action_like, video);
                vh.shareButton.setTag(R.id.action_share, video);
                if (vh.viewCount != null) {
                    vh.viewCount.setText(video.getClickCountText());
                    vh.viewCount.setTag(R.id.action_comment, video);
                }
                holder.itemView.setTag(R.id.tag_content_id, video.getContentId());
                holder.itemView.setTag(R.id.tag_position, position);
                // Comment button and duration are hidden when flag 1 is set in the video's action.
                // Both branches set visibility, because the holder may have been bound to a video
                // with the other state.
                if (RequestBuilder.isFlagSet(1, video.getAction())) {
                    vh.commentButton.setVisibility(View.GONE);
                    vh.duration.setVisibility(View.GONE);
                } else {
                    vh.commentButton.setVisibility(View.VISIBLE);
                    vh.duration.setVisibility(View.VISIBLE);
                }
            } else if (holder instanceof ContainerViewHolder) {
                Logger2.logDebug(VideoListAdapter.class.getSimpleName(), "showing advertisement view.....");
                View adView = null;

                // A cached ad view may still sit in another row's container, so that old parent is
                // emptied first; a view that has a parent cannot be added to a second one.
                if (adViewCache.containsKey(item)) {
                    adView = adViewCache.get(item);
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                } else {

                    // A new ad view comes from getPlaceholderView(false). A null result is not
                    // cached, so the next bind of this item asks again.
                    adView = VideoSDKManager.getInstance().getPlaceholderView(false);
                    if (adView != null) {
                        adViewCache.put(item, adView);
                    } else {
                        Logger2.logDebug(VideoListAdapter.class.getSimpleName(), "get a null advertisement view");
                    }
                }

                ContainerViewHolder avh = (ContainerViewHolder) holder;
                // The container is emptied before adding, so a recycled holder never shows two
                // ads; the divider shows only when there is an ad.
                avh.container.removeAllViews();

                if (adView != null) {
                    avh.container.addView(adView);
                    avh.divider.setVisibility(View.VISIBLE);
                } else {
                    avh.divider.setVisibility(View.GONE);
                }

                Logger2.logDebug(VideoListAdapter.class.getSimpleName(), "end to show advertisement view.");
                holder.itemView.setTag(R.id.tag_position, position);
            }
        } else if (item instanceof OAlbum) {
            OAlbum album = (OAlbum) item;
            if (holder instanceof AlbumViewHolder) {
                AlbumViewHolder vh = (AlbumViewHolder) holder;

                String url = "";
                if (album.getImageList() != null && !album.getImageList().isEmpty()) {
                    url = album.getImageList().get(0);
                }
                vh.thumbnail.loadImageWithFade(url, R.drawable.img_placeholder_big, true);
                // The title is split into two lines, and the second line shows only when the split
                // leaves text for it. Each text overlay gets a 2dp shadow, offset 1dp down, in
                // semi-transparent black.
                String[] titles = CommonUtils.splitTextInTwo(album.getTitle());
                vh.titleFirst.setShadowLayer(DensityUtils.dpToPx(2.0F), 0.0F, DensityUtils.dpToPx(1.0F),
                        Color.parseColor("#80000000"));
                vh.titleFirst.setText(titles[0]);
                if (!TextUtils.isEmpty(titles[1])) {
                    vh.titleSecond.setShadowLayer(DensityUtils.dpToPx(2.0F), 0.0F, DensityUtils.dpToPx(1.0F), Color.parseColor
                            ("#80000000"));
                    vh.titleSecond.setText(titles[1]);
                    vh.titleSecond.setVisibility(View.VISIBLE);
                } else {
                    vh.titleSecond.setVisibility(View.GONE);
                }
                int count = album.getVideoCount();
                // A zero or negative video count hides the count label instead of showing 0.
                if (count > 0) {
                    vh.count.setShadowLayer(DensityUtils.dpToPx(2.0F), 0.0F, DensityUtils.dpToPx(1.0F),
                            Color.parseColor("#80000000"));
                    vh.count.setVisibility(View.VISIBLE);
                    final Resources resources = context.getResources();
                    vh.count.setText(resources.getString(R.string.album_video_count, count));
                } else {
                    vh.count.setVisibility(View.GONE);
                }

                holder.itemView.setTag(R.id.tag_content_id, album.getContentId());

                holder.itemView.setTag(R.id.tag_position, position);
            }
        } else if (item instanceof OAlbumCover) {
            OAlbumCover albumCover = (OAlbumCover) item;
            if (holder instanceof AlbumViewHolder) {
                AlbumViewHolder vh = (AlbumViewHolder) holder;

                // Album covers set only image, title and summary; they get no position or content
                // id tags.
                vh.thumbnail.loadImageWithFade(albumCover.getFirstImg(), R.drawable.img_placeholder_big, true);
                vh.coverTitle.setText(albumCover.getTitle());
                vh.coverSummary.setVisibility(View.VISIBLE);
                vh.coverSummary.setText(albumCover.getSummary());
            }
        } else if (item instanceof OHotPublisherData.OHotPublisherInfo) {
            OHotPublisherData.OHotPublisherInfo info = (OHotPublisherData.OHotPublisherInfo) item;
            if (holder instanceof HotPublisherViewHolder) {
                HotPublisherViewHolder vh = (HotPublisherViewHolder) holder;

                vh.avatar.loadImage(info.publisher.getIcon(), R.drawable.ic_default_avatar);
                // The R.id.avatar tag lets openPublisherPage find this image by searching upward and pass
                // its bitmap on.
                vh.avatar.setTag(R.id.avatar, info.publisher);
                vh.avatar.setTag(R.id.tag_position, position);

                vh.itemView.setTag(R.id.tag_position, position);

                vh.name.setText(info.publisher.getName());
                vh.name.setTag(R.id.name, info.publisher);
                // The followers label is the following count with " followers" appended, without a
                // string resource.
                vh.followers.setText(info.followingCount + " followers");

                // Hot-publisher cards read follow state from FollowManager. The follow button is
                // tagged with the Publisher itself, which itemClickListener passes to
                // followPublisher with no video.
                vh.followLayout.setFollowed(FollowManager.isFollowed(info.publisher.getId()));
                vh.followLayout.setTag(R.id.follow_layout, info.publisher);
                // The first two hot videos fill the two side-by-side covers. A cover without a
                // video gets the placeholder and no duration.
                List<OVideo> videoList = info.hotVideoList;
                if (videoList != null && !videoList.isEmpty()) {
                    vh.firstDuration.setText(AppUtils.formatDuration(videoList.get(0).getDuration()));
                    String coverUrl = videoList.get(0).getThumbnail();
                    if (coverUrl != null) {
                        vh.firstCover.loadImageWithFade(coverUrl, R.drawable.img_placeholder_big, true);
                    } else {
                        vh.firstCover.setImageResource(R.drawable.img_placeholder_big);
                    }

                    // When the second entry is missing or null, the second cover gets an empty
                    // duration and the placeholder, so the recycled card shows nothing stale.
                    if (videoList.size() > 1 && videoList.get(1) != null) {
                        vh.secondDuration.setText(AppUtils.formatDuration(videoList.get(1).getDuration()));
                        coverUrl = videoList.get(1).getThumbnail();
                        if (coverUrl != null) {
                            vh.secondCover.loadImageWithFade(coverUrl, R.drawable.img_placeholder_big, true);
                        } else {
                            vh.secondCover.setImageResource(R.drawable.img_placeholder_big);
                        }
                    } else {
                        vh.secondDuration.setText("");
                        vh.secondCover.loadImage(null, R.drawable.img_placeholder_big);
                    }
                } else {
                    vh.firstDuration.setText("");
                    vh.firstCover.loadImage(null, R.drawable.img_placeholder_big);
                    vh.secondDuration.setText("");
                    vh.secondCover.loadImage(null, R.drawable.img_placeholder_big);
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final ArrayList<Serializable> getItems() {
        return items;
    }

    public final OVideo findNextVideo(String contentId) {
        // Returns the first playable OVideo after contentId, skipping ads and flag-1 videos. It
        // returns null when contentId is not found, when nothing follows, when only skipped videos
        // follow, or when the next non-skipped item is not an OVideo, such as an album.
        OVideo nextVideo = null;

        OVideo currentVideo;
        int position = findVideoIndex(0, contentId);

        // Example: with items [A, ad, B], findNextVideo(A) starts at 0, skips the ad at 1 by
        // moving to it, then returns B at 2. Each skip looks the skipped video up again by id from
        // index 0, so the walk follows the first occurrence of each id.
        while (position < (items.size() - 1) && position != -1) {
            Object item = items.get(position + 1);

            if (item instanceof OVideo) {
                currentVideo = (OVideo) item;
                boolean ctype = currentVideo.getCType().equals("0x40");
                boolean flag = RequestBuilder.isFlagSet(1, currentVideo.getAction());

                if (ctype || flag) {
                    // ads and hidden videos are skipped
                    contentId = currentVideo.getContentId();
                    position = findVideoIndex(0, contentId);
                    continue;
                } else {
                    nextVideo = currentVideo;
                }
            }
            break;
        }

        return nextVideo;
    }

    public final OVideo findPreviousVideo(String contentId) {
        // Mirror of findNextVideo walking toward index 0. An unknown contentId gives -1, which
        // fails position > 0, and the first item has nothing before it, so both return null.
        OVideo previousVideo = null;

        OVideo currentVideo;
        int position = findVideoIndex(0, contentId);

        while (position > 0) {
            Object item = items.get(position - 1);

            if (item instanceof OVideo) {
                currentVideo = (OVideo) item;
                boolean ctype = currentVideo.getCType().equals("0x40");
                boolean flag = RequestBuilder.isFlagSet(1, currentVideo.getAction());

                if (ctype || flag) {
                    // ads and hidden videos are skipped
                    contentId = currentVideo.getContentId();
                    position = findVideoIndex(0, contentId);
                    continue;
                } else {
                    previousVideo = currentVideo;
                }
            }
            break;
        }

        return previousVideo;
    }

    /**
     * Index of the first OVideo with this content id, or -1.
     */
    public final int indexOfVideo(String contentId) {
        return findVideoIndex(0, contentId);
    }

    /**
     * Linear scan from pos for the first OVideo whose content id equals contentId. It returns -1
     * for a null or empty id, for a pos at or past the end, or when nothing matches; items of
     * other classes never match, even with the same id.
     */
    public final int findVideoIndex(int pos, String contentId) {
        int videoIndex = -1;
        if (!TextUtils.isEmpty(contentId)) {
            for (int position = pos; position < items.size(); position++) {
                if (items.get(position) instanceof OVideo && contentId.equals(((OVideo) items.get
                        (position)).getContentId())) {
                    videoIndex = position;
                    break;
                }
            }
        }

        return videoIndex;
    }

    /**
     * Searches the view's own subtree for id, then each ancestor's subtree in turn, so a click on
     * one child can reach another view in the same row, such as the cover or avatar. It returns
     * null for a null view, or when the climb reaches a parent that is not a View without finding
     * the id.
     */
    private static View findViewUpward(View view, int id) {
        if (view != null) {
            View result;

            while ((result = view.findViewById(id)) == null) {
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    view = ((View)parent);
                } else {
                    break;
                }
            }

            return result;
        }
        return null;
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Toggles the like of the video tagged with R.id.action_like. The state is read before LikeCache changes,
     * so liked means liked before this click.
     */
    private void toggleLike(View view) {
        // Expects a TextView whose R.id.action_like tag holds an OVideo; itemClickListener only
        // calls this when that tag is an OVideo.
        OVideo video = (OVideo) view.getTag(R.id.action_like);
        boolean liked = LikeCache.contains(video);
        TextView likeView = (TextView) view;
        String text = likeView.getText().toString();
        try {
            // Example: text "12" on a liked video becomes "11", and on an unliked one "13".
            int count = Integer.parseInt(text);
            if (liked) {
                count--;
            } else {
                count++;
            }
            likeView.setText(String.valueOf(count));
        } catch (Exception e) {
            // the compact layout shows no like count
        }
        // The icon flips to the opposite of the old state: a liked video gets the off icon and an
        // unliked one the on icon, from the standard or the compact set.
        likeView.setCompoundDrawablesWithIntrinsicBounds(VideoSDKManager.getInstance().getVideoItemType() == VideoSDKManager.VideoItemType.STANDARD
                ? liked ? R.drawable.ic_like_off : R.drawable.ic_like_on
                : liked ? R.drawable.ic_like_off_feed : R.drawable.ic_like_on_compact, 0, 0, 0);
        view.setSelected(!liked);
        // LikeCache changes after the views, and bind reads it, so later binds keep the new state.
        // V3Reporter gets -1 for an unlike and 1 for a like, and only a new like also goes to
        // VideoStatsReporter.
        if (liked) {
            LikeCache.remove(video);
            V3Reporter.reportVideoList(scenario, sourceId, video, -1, 1);
        } else {
            LikeCache.add(video);
            VideoStatsReporter.reportLikeClick(video, AppUtils.getLocation(scenario, null));
            V3Reporter.reportVideoList(scenario, sourceId, video, 1, 1);
        }
    }

    /**
     * Wraps the follow toggle in pendingRunnable, then runs it at once when the user is logged in,
     * or asks for login and leaves it for runPendingAction.
     */
    private void followPublisher(final View view, final OVideo video, final Publisher publisher) {
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // followed is the state after this tap: true when the publisher was not followed
                // before.
                final boolean followed = !FollowManager.isFollowed(publisher.getId());
                if (view instanceof FollowLayout) {
                    setFollowLayoutState((FollowLayout) view, followed);
                }
                // The tapped button turns at once; the rows follow once the server has taken it.
                // If the request fails, the rows are bound again from FollowManager, which still
                // holds the old state, so the button turns back.
                FollowManager.setPublisherFollow(VideoSDKManager.getInstance().getProductId(), VideoSDKManager.getInstance().getYoutubeApiKey(), !followed, publisher.getId(), new SimpleCallback<FollowResponse>() {
                    @Override
                    public void onSuccess(ORequest<FollowResponse> request, FollowResponse response) {
                        // On success every feed video of this publisher takes the new state and
                        // all rows are bound again.
                        updateFollowState(publisher, followed);
                    }

                    @Override
                    public void onError(ORequest<FollowResponse> request, VolleyError error) {
                        notifyDataSetChanged();
                    }
                });
                // Cleared once the request is sent, so a later runPendingAction does nothing.
                pendingRunnable = null;
            }
        };
        // the follow action waits until the user is logged in
        if (!VideoSDKManager.getInstance().isLoggedIn()) {
            VideoSDKManager.getInstance().requestLogin();
        } else {
            pendingRunnable.run();
        }
    }

    /**
     * Opens a PublisherVideoFragment for the publisher after clearing the list's current play id
     * and tip view. The bundle always carries the id, name and icon URL. The avatar bitmap is
     * added only when an R.id.avatar view with a drawable is found upward from the tapped view,
     * and that drawable must be a BitmapDrawable for the cast.
     */
    private void openPublisherPage(View view, Publisher publisher) {
        VideoListView listView = videoListView;
        if (listView != null) {
            listView.clearCurrentPlayId();
            listView.removeTipView();
        }
        PublisherVideoFragment fragment = new PublisherVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PublisherVideoFragment.KEY_PUBLISHER_ID, publisher.getId());
        bundle.putString(PublisherVideoFragment.KEY_PUBLISHER_NAME, publisher.getName());
        View avatarView = findViewUpward(view, R.id.avatar);
        if (avatarView != null && ((AsyncImageView) avatarView).getDrawable() != null) {
            bundle.putParcelable(PublisherVideoFragment.KEY_PUBLISHER_AVATAR,
                    ((BitmapDrawable) ((AsyncImageView) avatarView).getDrawable()).getBitmap());
            // This report reads the avatar's R.id.tag_position tag, which in this adapter only
            // hot-publisher cards set.
            if (VideoListFragment.SCENARIO_GUESS_YOU_LIKE.equals(scenario)) {
                // The reported position is 1-based, taken from the R.id.tag_position tag.
                VideoStatsReporter.reportRecommendClick(String.valueOf(((Integer) avatarView.getTag(R.id.tag_position)).intValue() + 1),
                        publisher.getId());
            }
        }
        bundle.putString(PublisherVideoFragment.KEY_PUBLISHER_AVATAR_URL, publisher.getIcon());
        fragment.setArguments(bundle);
        VideoSDKManager.getInstance().addFragment(fragment, publisher.getId());
    }

    /**
     * Opens the detail player for the tapped row's video, anchored at the row's on-screen Y.
     * Without an SDK context nothing happens, and without a network only a toast shows.
     */
    private void openVideoDetail(View view, String source) {
        VideoListView listView = videoListView;
        if (listView != null) {
            listView.clearCurrentPlayId();
        }
        Context appContext = VideoSDKManager.getInstance().getContext();
        if (appContext != null) {
            if (!NetworkUtils.isConnected(appContext)) {
                Toast.makeText(appContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                View anchorView;
                // When the view's package name equals this literal, the anchor is the publisher
                // header row; otherwise it is the cover.
                if ("com.cmcm.videome".equals(view.getContext().getPackageName())) {
                    anchorView = findViewUpward(view, R.id.publisher_header_row);
                } else {
                    anchorView = findViewUpward(view, R.id.video_cover);
                }
                if (anchorView != null) {
                    VideoDetailController controller = VideoSDKManager.getInstance().getVideoDetailController();
                    VideoDetailView detailView = controller.getDetailView();
                    // The player opens only when the detail view does not exist yet or is not
                    // visible, so a tap while it shows does nothing.
                    if (detailView == null || detailView.getVisibility() != View.VISIBLE) {
                        VideoDetailCallback callback = VideoSDKManager.getInstance().getBottomBarController();
                        if (controller != null && callback != null) {
                            // Even when the header row is the anchor, the video is read from the
                            // cover view.
                            OVideo video = (OVideo) findViewUpward(view, R.id.video_cover).getTag(R.id.video_cover);
                            int anchorY = CommonUtils.getViewScreenY(anchorView);
                            // The bottom bar callback hears of the opening before showDetailPlayer
                            // runs. The scenario and source id go with the video, and the click is
                            // logged with the given source.
                            callback.onDetailOpen(false);
                            controller.showDetailPlayer(false, anchorY, scenario, sourceId, video);
                            UserLog.onClick(false, "videogb_detailpage_enter", "source", source);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the new follow state onto every OVideo whose publisher has this id, then binds all
     * rows again. A null publisher or id does nothing, not even the rebind. Hot-publisher cards
     * are not changed here and take their state from FollowManager when bound.
     */
    private void updateFollowState(Publisher publisher, boolean followed) {
        if (publisher != null && publisher.getId() != null) {
            String id = publisher.getId();
            for (Serializable serializable : items) {
                if (serializable instanceof OVideo) {
                    OVideo video = (OVideo) serializable;
                    if (video.getPublisher() != null && id.equals(video.getPublisher().getId())) {
                        video.getPublisher().setFollowed(followed);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Changes only the button's look; FollowManager is not touched.
     */
    private void setFollowLayoutState(FollowLayout layout, boolean followed) {
        layout.setFollowed(followed);
    }

    /**
     * The order of checks sets the priority: like first, then follow (tagged with a video or a
     * publisher), then the publisher page by R.id.name or R.id.avatar. Any other click opens the video detail.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag(R.id.action_like) instanceof OVideo) {
                toggleLike(v);
                return;
            }

            // A follow tag holding an OVideo comes from feed rows and follows that video's
            // publisher; one holding a Publisher comes from hot-publisher cards.
            Object followTag = v.getTag(R.id.follow_layout);
            if (followTag instanceof OVideo) {
                followPublisher(v, (OVideo) followTag, ((OVideo) followTag).getPublisher());
                return;
            }
            if (followTag instanceof Publisher) {
                followPublisher(v, null, (Publisher) followTag);
                return;
            }

            // R.id.name is used when set, and R.id.avatar only when it is not.
            Object publisherTag = v.getTag(R.id.name) != null ? v.getTag(R.id.name) : v.getTag(R.id.avatar);
            if (publisherTag instanceof Publisher) {
                openPublisherPage(v, (Publisher) publisherTag);
                return;
            }

            // The scenario is logged as the entry source of the detail page.
            openVideoDetail(v, scenario);
        }
    };
}
