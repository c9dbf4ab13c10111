package com.cmcm.osvideo.sdk.videolist;

import java.io.Serializable;
import java.util.List;

/**
 * Sees a first page of the list before it is shown; data is null when the first load failed.
 */
public interface PreProcessListener {
    void onPreProcessData(List<Serializable> data);
}
