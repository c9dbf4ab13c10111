/*
 * A picture slot for the feedback screen. Tapping the empty slot asks the listener, with this
 * view's id, to pick an image. setImage then shows the picture with rounded corners and reveals a
 * delete button. Tapping delete clears the slot and makes it tappable again. The id passed to
 * setId is what the listener receives, so one listener can tell several slots apart.
 */
package com.cmcm.osvideo.feedback.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmcm.osvideo.feedback.activity.FeedbackConfig;
import com.cmcm.videome.R;

public class FeedbackAddView extends RelativeLayout {

    public ImageView addImage;
    public ImageView deleteImage;
    String imageUri;

    /**
     * Backs setId and getId instead of the View id, and is the number handed to onAddClicked and
     * onDeleteClicked.
     */
    private int viewId;

    FeedbackOperListener listener;

    @Override
    public void setId(int id) {
        this.viewId = id;
    }

    @Override
    public int getId() {
        return this.viewId;
    }

    public void setOnFeedbackOperListener(FeedbackOperListener listener) {
        this.listener = listener;
    }

    public FeedbackAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.feedback_add_view_layout, this);
        addImage = (ImageView) findViewById(R.id.add_image);
        deleteImage = (ImageView) findViewById(R.id.delete_img);
        addImage.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    listener.onAddClicked(getId());
                }
            }
        });
        deleteImage.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteClicked(getId());
                    // The slot is reset only inside this listener check, so with no listener the
                    // picture, URI and delete button stay as they were.
                    deleteImage.setVisibility(View.GONE);
                    addImage.setImageDrawable(null);
                    addImage.setClickable(true);
                    imageUri = null;
                }
                if (listener != null) {
                    listener.onImageRemoved();
                }
            }
        });
    }

    public String getImageUri() {
        return imageUri;
    }

    /**
     * Rounding works on a snapshot of the ImageView's drawing cache taken after the bitmap is set,
     * so the corners apply to the picture as displayed rather than to the raw bitmap.
     */
    public final void setImage(Bitmap bitmap, String uri) {
        imageUri = uri;
        addImage.setImageBitmap(bitmap);
        Bitmap snapshot = null;
        if (addImage != null) {
            addImage.setDrawingCacheEnabled(true);
            Bitmap drawingCache = addImage.getDrawingCache();
            if (drawingCache != null) {
                // Copies the cache into a mutable ARGB_8888 bitmap before the cache is recycled
                // and destroyed below.
                snapshot = drawingCache.copy(Bitmap.Config.ARGB_8888, true);
                drawingCache.recycle();
            }
            addImage.setDrawingCacheEnabled(false);
            addImage.destroyDrawingCache();
        }
        // Redraw the image with rounded corners
        if (snapshot != null && addImage.getWidth() > 0) {
            int width = addImage.getWidth();
            // The output is square, width by width, so a view 300 px wide gives a 300 by 300
            // bitmap whatever its height.
            Bitmap rounded = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rounded);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, width, width);
            RectF rectF = new RectF(rect);
            float radius = FeedbackConfig.dpToPx(getContext(), 6.0f);
            paint.setAntiAlias(true);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            // SRC_IN keeps snapshot pixels only where the rounded rectangle was drawn, which
            // clears the corners outside the 6 dp radius.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(snapshot, rect, rect, paint);
            addImage.setImageBitmap(rounded);
        }
        // A filled slot no longer starts a pick; the delete button is the way back to the empty
        // state.
        addImage.setClickable(false);
        deleteImage.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onImageSelected();
        }
    }

    /**
     * Only GONE counts as hidden; INVISIBLE reads as shown.
     */
    public final boolean isDeleteHidden() {
        return deleteImage.getVisibility() == View.GONE;
    }

    public final boolean isHidden() {
        return getVisibility() == View.GONE;
    }
}
