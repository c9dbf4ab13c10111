package com.cmcm.recyclelibrary.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.videome.R;

/**
 * A turning ring and a line of text. With RecyclerMode.BOTTOM it is the load-more footer row of
 * the list; with TOP it is the pull-to-refresh header of RefreshRecyclerView, whose ring turns
 * with the pull.
 */
public class RotateRefreshHeader extends RefreshHeader {
    private RecyclerMode mode;
    private ImageView ring;
    private TextView text;
    private boolean isDetail;

    public RotateRefreshHeader(Context context, RecyclerMode mode) {
        super(context);
        this.mode = mode;
        setGravity(Gravity.CENTER);
        // 12dp in pixels: 36 at density 3.0, 18 at 1.5. The cast drops any fraction.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        ring = new ImageView(context);
        ring.setImageResource(R.drawable.rrv_ring);
        addView(ring);
        text = new TextView(context);
        text.setPadding(padding, 0, 0, 0);
        addView(text);
        // As a footer this is a RecyclerView row, so it needs RecyclerView.LayoutParams. It starts
        // GONE so an idle footer takes no space.
        if (mode == RecyclerMode.BOTTOM) {
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setVisibility(GONE);
        }
    }

    /**
     * The detail page's footer shows the ring alone.
     */
    public void setIsDetail(boolean isDetail) {
        this.isDetail = isDetail;
    }

    @Override
    public void show() {
        ring.setVisibility(VISIBLE);
        // Pivots on the ring's centre and makes one full turn every 800ms. It repeats until hide()
        // or showMessage() clears it.
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(800);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        ring.startAnimation(turn);
        text.setText(R.string.rrv_loading);
        // On the detail page the text is hidden, so only the ring shows.
        text.setVisibility(isDetail ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        ring.clearAnimation();
        // The footer collapses to GONE. The header stays INVISIBLE, which keeps its place in the
        // layout.
        setVisibility(mode == RecyclerMode.BOTTOM ? GONE : INVISIBLE);
    }

    /**
     * Pull header: the ring turns with the pull, and the text says whether letting go refreshes.
     */
    public void setPullOffset(int offset, boolean armed) {
        ring.setVisibility(VISIBLE);
        // The offset is used directly as degrees: an offset of 90 gives a quarter turn.
        ring.setRotation(offset);
        text.setText(armed ? R.string.rrv_release_to_refresh : R.string.rrv_pull_to_refresh);
        text.setVisibility(VISIBLE);
    }

    /**
     * Shows a line of text in place of the ring: the refresh result, no more data, a failed load.
     */
    public void showMessage(CharSequence message) {
        // Stops any turn that show() left running before the ring is taken out.
        ring.clearAnimation();
        ring.setVisibility(GONE);
        text.setText(message);
        text.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
}
