/*
 * A button that ignores touches starting near its left or right edge. A down event in the outer
 * seventh on either side is consumed without reaching Button. The rest of that gesture is then
 * swallowed until it ends.
 */
package com.cmcm.osvideo.feedback.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class ParticularClickRegionButton extends Button {

    public ParticularClickRegionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ParticularClickRegionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticularClickRegionButton(Context context) {
        super(context);
    }

    // Set while a gesture that started in the outer seventh on either side is being swallowed
    private boolean edgeTouch = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        float x;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (edgeTouch) {
                    // Clearing the flag on up or cancel lets the next gesture be judged afresh by
                    // its own down position.
                    edgeTouch = false;
                    return true;
                }
                handled = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                // For a 700 px wide button, downs with x below 100 or above 600 are swallowed; x
                // from 100 to 600 inclusive reaches Button.
                if (x < ((double) getWidth() / 7.0d) || x > ((double) (getWidth() * 6) / 7.0d)) {
                    edgeTouch = true;
                    return true;
                }
                handled = super.onTouchEvent(event);
                break;
            default:
                if (edgeTouch) {
                    handled = true;
                    break;
                }
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }
}
