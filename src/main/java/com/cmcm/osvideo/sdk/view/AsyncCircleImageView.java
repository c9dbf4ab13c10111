/*
 * Clips all drawing, background placeholder and loaded bitmap alike, to the largest circle centred
 * in the view.
 */
package com.cmcm.osvideo.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * An AsyncImageView drawn inside a circle, placeholder included.
 */
public class AsyncCircleImageView extends AsyncImageView {
    /**
     * One path reused and rebuilt on every draw, so it follows size changes without a new
     * allocation.
     */
    private Path circle = new Path();

    public AsyncCircleImageView(Context context) {
        super(context);
    }

    public AsyncCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        circle.reset();
        // The radius is half the shorter side: a 100×60 view gets radius 30, centred at (50, 30).
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(circle);
        super.draw(canvas);
        // Restoring the saved count removes the clip before drawing goes on.
        canvas.restoreToCount(saved);
    }
}
