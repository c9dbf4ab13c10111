/*
 * Plain mutable pair of a Service and a long-click listener, both null until assigned.
 */
package com.cmcm.osvideo.sdk.userlog.kinfoc;

import android.app.Service;
import com.cmcm.recyclelibrary.adapter.OnItemLongClickListener;

public final class ServiceHolder {
    public Service service = null;
    public OnItemLongClickListener longClickListener = null;
}
