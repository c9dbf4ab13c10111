package com.cmcm.osvideo.sdk.view;

import android.content.Context;
import android.support.a.a.f;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The follow toggle: holds the "Follow" label (f.b) and the "Following" label (f.D) and shows the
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
        findViewById(f.b).setVisibility(followed ? GONE : VISIBLE);
        findViewById(f.D).setVisibility(followed ? VISIBLE : GONE);
    }
}
