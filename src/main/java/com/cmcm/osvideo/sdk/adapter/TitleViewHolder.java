/*
 * Shows a TitleItem's text in the row's title view; any other kind of item leaves the row
 * unchanged.
 */
package com.cmcm.osvideo.sdk.adapter;

import android.view.View;
import android.widget.TextView;

import com.cmcm.videome.R;

public final class TitleViewHolder extends ItemViewHolder {
    private TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);
        // Looked up once here so that bind does not search the view tree on each call.
        this.titleView = (TextView) itemView.findViewById(R.id.title);
    }

    @Override
    public final void bind(ListItem item) {
        if (item instanceof TitleItem) {
            this.titleView.setText(((TitleItem) item).title);
        }
    }
}
