package com.cmcm.osvideo.sdk.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.cmcm.osvideo.sdk.utilities.ImageFetcher;

/**
 * An image loaded from a URL through the SDK's Volley image loader. The placeholder is the view's
 * background, so getDrawable() is null until the bitmap has come and is then a BitmapDrawable.
 */
public class AsyncImageView extends NetworkImageView {
    private boolean fade;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null or empty url shows only the placeholder.
     */
    public void loadImage(String url, int placeholderResId) {
        loadImageWithFade(url, placeholderResId, false);
    }

    /**
     * With fade, a bitmap fades in over the placeholder.
     */
    public void loadImageWithFade(String url, int placeholderResId, boolean fade) {
        this.fade = fade;
        setBackgroundResource(placeholderResId);
        setImageUrl(url, ImageFetcher.getImageLoader(getContext()));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (fade && bm != null) {
            ObjectAnimator.ofInt(this, "imageAlpha", 0, 255).setDuration(300).start();
        }
    }
}
