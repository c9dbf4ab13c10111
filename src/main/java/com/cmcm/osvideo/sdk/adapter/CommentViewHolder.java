/*
 * Shows a comment row and changes its like state at once, without waiting for the server. The
 * liked state and the shown count combine the comment's own fields with a per-comment delta that
 * VideoDetailView keeps. A comment counts as liked if it says so or if its delta is 1, and the
 * count shown is getLikeCount plus the delta. A tap sends the like request, moves the delta,
 * redraws the icon and count, stores the new state on the comment, and then notifies the optional
 * OnLikeChangeListener. Standard and compact item types use different icons, and the compact type
 * also tints the count and animates a new like.
 */
package com.cmcm.osvideo.sdk.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.VideoSDKManager.VideoItemType;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.CommentLoader;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.osvideo.sdk.view.VideoDetailView;
import com.cmcm.videome.R;

/**
 * Row showing a comment: its writer's avatar and name, its text and like count, with a like toggle.
 */
public final class CommentViewHolder extends ItemViewHolder implements View.OnClickListener {
    private AsyncImageView avatarView;
    private TextView nameView;
    private TextView contentView;
    private View likeButton;
    private ImageView likeIcon;
    private TextView likeCount;
    /**
     * Optional; it may stay null, and onClick checks for that before calling it.
     */
    private OnLikeChangeListener likeListener;

    public CommentViewHolder(View itemView) {
        super(itemView);
        this.avatarView = (AsyncImageView) itemView.findViewById(R.id.avatar);
        this.nameView = (TextView) itemView.findViewById(R.id.name);
        this.contentView = (TextView) itemView.findViewById(R.id.comment_content);
        this.likeButton = itemView.findViewById(R.id.like_button);
        this.likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
        this.likeCount = (TextView) itemView.findViewById(R.id.like_count);
        // onClick finds the tapped comment through this button's tag, which bind sets, so taps
        // before any bind do nothing.
        this.likeButton.setVisibility(View.VISIBLE);
        this.likeButton.setOnClickListener(this);
    }

    public final void setLikeListener(OnLikeChangeListener listener) {
        this.likeListener = listener;
    }

    @Override
    public final void bind(ListItem item) {
        if (item instanceof CommentItem) {
            CommentItem commentItem = (CommentItem) item;
            // A CommentItem with a null comment leaves the row showing whatever it held before.
            if (commentItem.comment != null) {
                this.nameView.setText(commentItem.comment.getNickname());
                this.contentView.setText(commentItem.comment.getContent());
                this.likeButton.setTag(commentItem);
                // For example, a comment with isHaveLiked false, 10 likes and a delta of 1 from an
                // earlier tap shows as liked with a count of 10 + 1 = 11.
                boolean like =
                        commentItem.comment.isHaveLiked() || VideoDetailView.getLikeDelta(commentItem.comment.getId()) == 1;
                if (VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.STANDARD) {
                    this.avatarView.loadImage(commentItem.comment.getAvatar(), R.drawable.ic_default_avatar);
                    this.likeIcon.setImageResource(like ? R.drawable.ic_like_on : R.drawable.ic_like_off);
                    this.likeCount.setText(CommonUtils.formatCount(commentItem.comment.getLikeCount() + VideoDetailView.getLikeDelta(commentItem.comment.getId())));
                    // Returning here keeps the compact styling below for non-standard item types
                    // only.
                    return;
                }
                this.avatarView.loadImage(commentItem.comment.getAvatar(), R.drawable.ic_default_avatar_compact);
                this.likeIcon.setImageResource(like ? R.drawable.ic_comment_like_on : R.drawable.ic_comment_like_off);
                this.likeCount.setTextColor(like ? -2879458 : -6842473);
                this.likeCount.setText(CommonUtils.formatCount(commentItem.comment.getLikeCount() + VideoDetailView.getLikeDelta(commentItem.comment.getId())));
            }
        }
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.like_button) {
            // The tag is null until bind has run for this row, which the null check covers.
            CommentItem commentItem = (CommentItem) view.getTag();
            if (commentItem != null) {
                boolean checkHaveLiked;
                // Uses the same liked rule as bind, so the tap always flips what the row shows.
                if (commentItem.comment.isHaveLiked() || VideoDetailView.getLikeDelta(commentItem.comment.getId()) == 1) {
                    checkHaveLiked = true;
                } else {
                    checkHaveLiked = false;
                }
                boolean like = !checkHaveLiked;
                // The updates below do not wait for this request, and LikeRequestCallback ignores
                // both success and failure.
                CommentLoader.likeComment(new LikeRequestCallback(), commentItem.country, commentItem.comment.getId(), commentItem.contentId, like);
                // The delta moves by one per tap. For example, a comment that arrives liked with 5
                // likes and delta 0 is unliked to delta -1 and shows 4. It is then stored as not
                // liked, so the next tap likes it again with delta 0 and shows 5.
                int count = VideoDetailView.getLikeDelta(commentItem.comment.getId());
                String commentId = commentItem.comment.getId();
                if (like) {
                    count++;
                } else {
                    count--;
                }
                VideoDetailView.putLikeDelta(commentId, count);
                if (VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.STANDARD) {
                    this.likeIcon.setImageResource(like ? R.drawable.ic_like_on : R.drawable.ic_like_off);
                    this.likeCount.setText(CommonUtils.formatCount(commentItem.comment.getLikeCount() + VideoDetailView.getLikeDelta(commentItem.comment.getId())));
                } else {
                    int color;
                    this.likeIcon.setImageResource(like ? R.drawable.ic_comment_like_on : R.drawable.ic_comment_like_off);
                    TextView textView = this.likeCount;
                    if (like) {
                        color = -2879458;
                    } else {
                        color = -6842473;
                    }
                    textView.setTextColor(color);
                    this.likeCount.setText(CommonUtils.formatCount(commentItem.comment.getLikeCount() + VideoDetailView.getLikeDelta(commentItem.comment.getId())));
                    if (like) {
                        // Grows the icon from 20% to full size around its centre over 300 ms; this
                        // happens only when liking in the compact type.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(
                                0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(300);
                        this.likeIcon.startAnimation(scaleAnimation);
                    }
                }
                // Stores the new state on the comment itself, so the next tap and the next bind
                // read it along with the delta.
                commentItem.comment.setHaveLiked(like);
                if (this.likeListener != null) {
                    this.likeListener.onLikeChanged(commentItem.comment.getId(), like);
                }
            }
        }
    }

    /**
     * Both outcomes are deliberately left empty, so the server's reply never changes the row.
     */
    private static final class LikeRequestCallback implements Callback {
        @Override
        public final void onSuccess(ORequest request, Object response) {
        }

        @Override
        public final void onError(ORequest request, VolleyError error) {
        }
    }
}
