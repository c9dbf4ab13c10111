/*
 * Holds attribute-id arrays for custom views together with index constants into them. Each index
 * selects one entry of its array, for example PtrFrameLayout_ptr_resistance = 2 selects the third
 * of the eight PtrFrameLayout ids. The arrays and indexes must change together, or typed-array
 * lookups will read the wrong attribute.
 */
package com.cmcm.recyclelibrary;

public final class Styleable {
    public static final int NrLoadingView_is_auto = 0;
    public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
    public static final int PtrFrameLayout_ptr_content = 1;
    public static final int PtrFrameLayout_ptr_duration_to_close = 4;
    public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
    public static final int PtrFrameLayout_ptr_header = 0;
    public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
    public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
    public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
    public static final int PtrFrameLayout_ptr_resistance = 2;
    public static final int[] NrLoadingView = new int[]{2130772204};
    public static final int[] PtrClassicHeader = new int[]{2130772207};
    public static final int[] PtrFrameLayout = new int[]{2130772208, 2130772209, 2130772210, 2130772211, 2130772212, 2130772213, 2130772214, 2130772215};
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_layoutManager = 1;
    public static final int RecyclerView_reverseLayout = 3;
    /**
     * The first entry is the platform orientation attribute, which matches
     * RecyclerView_android_orientation = 0.
     */
    public static final int[] RecyclerView = new int[]{android.R.attr.orientation, 2130772216, 2130772217, 2130772218, 2130772219};
    public static final int RecyclerView_spanCount = 2;
    public static final int RecyclerView_stackFromEnd = 4;
}
