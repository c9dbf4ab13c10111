package com.cmcm.osvideo.sdk.adapter;

import android.support.a.a.f;
import android.view.View;
import android.widget.TextView;

public final class TitleViewHolder extends ItemViewHolder {
    private TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(f.aC);
    }

    @Override
    public final void bind(ListItem item) {
        // Items of other types leave the previous text in place.
        if (item instanceof TitleItem) {
            this.titleView.setText(((TitleItem) item).title);
        }
    }
}
