package com.cmcm.osvideo.sdk;

import android.support.design.internal.b;

/**
 * Each item style carries one layout resource id, returned by getLayoutResId.
 */
public enum VideoSDKManager$VideoItemType {
    STANDARD(b.az),
    COMPACT(b.ay);
    
    int mLayoutResId;

    private VideoSDKManager$VideoItemType(int layoutResId) {
        this.mLayoutResId = layoutResId;
    }

    public final int getLayoutResId() {
        return this.mLayoutResId;
    }
}
