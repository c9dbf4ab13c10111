package com.cmcm.osvideo.sdk.userlog.kinfoc;

import android.app.Service;
import android.support.design.widget.ag;

/**
 * Mutable holder; both fields start null.
 */
public final class ServiceHolder {
    public Service service = null;
    public ag behavior = null;
}
