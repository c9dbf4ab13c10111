package com.cmcm.recyclelibrary.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A loading row of the list: show() puts it in its loading state, hide() takes it away.
 */
public abstract class RefreshHeader extends LinearLayout {

    /**
     * Views are built in code only; no XML attribute constructor is offered.
     */
    public RefreshHeader(Context context) {
        super(context);
    }

    public abstract void show();

    public abstract void hide();
}
