package com.cmcm.osvideo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cmcm.videome.R;

/**
 * The follow toggle: holds the "Follow" label (R.id.follow_text) and the "Following" label (R.id.following_text) and shows the
 * one that fits the state.
 */
public class FollowLayout extends FrameLayout {

    public FollowLayout(Context context) {
        super(context);
    }

    public FollowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFollowed(boolean followed) {
        findViewById(R.id.follow_text).setVisibility(followed ? GONE : VISIBLE);
        findViewById(R.id.following_text).setVisibility(followed ? VISIBLE : GONE);
    }
}
