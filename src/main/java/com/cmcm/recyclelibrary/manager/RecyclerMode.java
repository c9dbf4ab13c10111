package com.cmcm.recyclelibrary.manager;

/**
 * Which ends of the list load: TOP pulls to refresh, BOTTOM loads more at the end, BOTH does both
 * and NONE neither.
 */
public enum RecyclerMode {
    /**
     * The default of both RecyclerBuilder and RefreshRecyclerView.
     */
    NONE,
    TOP,
    BOTTOM,
    BOTH
}
