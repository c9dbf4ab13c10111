/*
 * Shows one video row in one of two layouts, chosen by the static flag ContentItem.standardLayout,
 * and handles the row's like, report and share taps. The constructor finds the views for the
 * current layout and registers this holder as their click listener. bind() fills the text and like
 * state and tags each clickable view with its ContentItem, and onClick() reads the item back from
 * the tapped view's tag. A like tap toggles LikeCache, sends V3Reporter events, updates the icon
 * and asks the visible video list to refresh. The flag must keep the same value from construction
 * through bind and click, because fields that belong to the other layout stay null.
 */
package com.cmcm.osvideo.sdk.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.loader.LikeCache;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.report.V3Reporter;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.utilities.NetworkUtils;
import com.cmcm.osvideo.sdk.videolist.VideoListView;
import com.cmcm.osvideo.sdk.view.ReportDialog;
import com.cmcm.videome.R;

public final class ContentViewHolder extends ItemViewHolder implements OnClickListener {

    /**
     * Fields from here to shareButton are set only in the standard layout; titleView and likeIcon
     * are set in both layouts.
     */
    private TextView titleView;
    private TextView timeView;
    private ImageView likeIcon;
    private TextView likeCountView;
    private ImageView reportButton;
    private ImageView shareButton;

    /**
     * These four fields are set only in the compact layout and stay null otherwise.
     */
    private TextView publisherName;
    private ImageView googlePlusShare;
    private ImageView facebookShare;
    private ImageView moreShare;

    public ContentViewHolder(final View view) {
        super(view);
        // The flag is read once here and again in bind and onClick; if it changed in between,
        // those methods would dereference fields this branch never set.
        if (ContentItem.standardLayout) {
            titleView = (TextView) view.findViewById(R.id.title);
            timeView = (TextView) view.findViewById(R.id.content_time);
            likeIcon = (ImageView) view.findViewById(R.id.like_icon);
            // In the standard layout the like click goes to the view with id R.id.like_button, not to likeIcon.
            // That is why onClick matches both R.id.like_button and R.id.like_icon_compact.
            view.findViewById(R.id.like_button).setOnClickListener(this);
            likeCountView = (TextView) view.findViewById(R.id.like_count);
            reportButton = (ImageView) view.findViewById(R.id.content_report);
            reportButton.setOnClickListener(this);
            shareButton = (ImageView) view.findViewById(R.id.content_share);
            shareButton.setOnClickListener(this);
        } else {
            titleView = (TextView) view.findViewById(R.id.content_title);
            publisherName = (TextView) view.findViewById(R.id.content_publisher);
            googlePlusShare = (ImageView) view.findViewById(R.id.share_googleplus);
            facebookShare = (ImageView) view.findViewById(R.id.share_facebook);
            moreShare = (ImageView) view.findViewById(R.id.share_more);
            // In the compact layout the icon itself is the click target, and its id
            // like_icon_compact is one of the two like ids that onClick checks.
            likeIcon = (ImageView) view.findViewById(R.id.like_icon_compact);
            googlePlusShare.setOnClickListener(this);
            facebookShare.setOnClickListener(this);
            moreShare.setOnClickListener(this);
            likeIcon.setOnClickListener(this);
        }
    }

    @Override
    public void bind(final ListItem listItem) {
        // Items of any other ListItem type are ignored, so the views keep whatever the holder last
        // showed.
        if (listItem instanceof ContentItem) {
            ContentItem item = (ContentItem) listItem;
            if (ContentItem.standardLayout) {
                titleView.setText(item.video.getTitle());
                // The L suffix keeps the product in long arithmetic even if getPubTime returns an
                // int; for example 1,500,000,000 × 1000 is far past Integer.MAX_VALUE.
                timeView.setText(CommonUtils.formatRelativeTime(item.context,
                        item.video.getPubTime() * 1000L));
                // Like state comes from LikeCache rather than from the item, so a rebound row
                // shows the latest toggle made anywhere.
                boolean likeAdded = LikeCache.contains(item.video);
                likeIcon.setImageResource(likeAdded ? R.drawable.ic_like_on : R.drawable.ic_like_off);
                likeCountView.setText(item.video.getLikeCountText(likeAdded));
                // Holders are reused, so every bind overwrites these tags; onClick depends on them
                // to find the current item.
                reportButton.setTag(item);
                shareButton.setTag(item);
                likeIcon.setTag(item);
                // The tag goes on the R.id.like_button view because that view, not likeIcon, receives the click
                // here.
                itemView.findViewById(R.id.like_button).setTag(item);

            } else {
                titleView.setText(item.video.getTitle());
                Publisher publisher = item.video.getPublisher();
                // A video with no publisher shows an empty name instead of failing.
                publisherName.setText(publisher == null ? "" : publisher.getName());
                boolean likeAdded = LikeCache.contains(item.video);
                likeIcon.setImageResource(likeAdded ? R.drawable.ic_like_on_compact : R.drawable.ic_like_off_compact);

                likeIcon.setTag(item);
                googlePlusShare.setTag(item);
                facebookShare.setTag(item);
                moreShare.setTag(item);
            }
        }
    }

    @Override
    public void onClick(final View v) {

        // A tap that ClickThrottle counts as too rapid is dropped before any view state is read.
        if (ClickThrottle.isRapidTap()) {
            return;
        }
        ContentItem item = (ContentItem) v.getTag();
        // A view that was never bound has no tag, and its tap is ignored.
        if (item == null) {
            return;
        }

        if (v.getId() == R.id.content_report) {
            ReportDialog dialog =
                    new ReportDialog(item.context, item.label, item.video, item.keyword);
            dialog.show();
        } else if (v.getId() == R.id.content_share) {
            // The standard share button works only from an Activity context and first checks the
            // network; the compact share buttons further down do neither check.
            if (item.context instanceof Activity) {
                if (!NetworkUtils.isConnected(item.context)) {
                    Toast.makeText(item.context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    return;
                }
                VideoSDKManager.getInstance().share(item.context, item.keyword,
                        item.label, item.video, "DETAIL", "facebook");
            }
        } else if (v.getId() == R.id.like_button || v.getId() == R.id.like_icon_compact) {
            // The state before the tap decides the branch: a liked video is removed and reported
            // with count -1, and an unliked one is added and reported with count 1.
            boolean like = LikeCache.contains(item.video);
            if (like) {
                LikeCache.remove(item.video);
                V3Reporter.reportVideoList(item.keyword, item.label, item.video, -1, 0);
            } else {
                LikeCache.add(item.video);

                // This extra stats call is made only when a like is added, never when one is
                // removed.
                VideoStatsReporter.reportLikeClick(item.video, "5");
                V3Reporter.reportVideoList(item.keyword, item.label, item.video, 1, 0);
            }
            // likeAdded is the new state after the toggle and drives both the icon and the count
            // text.
            boolean likeAdded = !like;
            if (ContentItem.standardLayout) {
                likeIcon.setImageResource(likeAdded ? R.drawable.ic_like_on : R.drawable.ic_like_off);
                likeCountView.setText(item.video.getLikeCountText(likeAdded));
            } else {
                likeIcon.setImageResource(likeAdded ? R.drawable.ic_like_on_compact : R.drawable.ic_like_off_compact);
                if (likeAdded) {
                    // The icon grows from 1.0 to 1.5 times its size around its own centre while
                    // fading in from alpha 0 to 1, both over 300 ms.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(300);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(300);
                    // Passing true makes the scale and the fade share one interpolator.
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    // With fillAfter false the icon returns to its normal size once the animation
                    // ends.
                    animationSet.setFillAfter(false);
                    likeIcon.startAnimation(animationSet);
                }
            }
            // Refreshing the visible list's adapter makes rows rebind from LikeCache; nothing is
            // refreshed when another fragment is on screen or the list view is null.
            Fragment fragment = VideoSDKManager.getInstance().getVisibleFragment();
            if (fragment instanceof VideoListFragment) {
                VideoListView videoListView = ((VideoListFragment) fragment).getVideoListView();
                if (videoListView != null) {
                    videoListView.notifyAdapterChanged();
                }
            }
        } else if (v.getId() == R.id.share_googleplus) {
            VideoSDKManager.getInstance().share(item.context, item.keyword,
                    item.label, item.video, "DETAIL", "googleplus");
        } else if (v.getId() == R.id.share_facebook) {
            VideoSDKManager.getInstance().share(item.context, item.keyword,
                    item.label, item.video, "DETAIL", "facebook");
        } else if (v.getId() == R.id.share_more) {
            // The last argument names the share target, and each of the three compact buttons
            // passes a different string.
            VideoSDKManager.getInstance().share(item.context, item.keyword,
                    item.label, item.video, "DETAIL", "mores");
        }
    }
}
