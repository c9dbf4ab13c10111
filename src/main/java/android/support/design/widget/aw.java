package android.support.design.widget;

import com.cmcm.videome.R;

/**
 * View ids of the crash log screen (LogActivity), under the name the shrink gave their holder.
 */
public final class aw {
    public static final int b = R.id.crash_log_filter;
    public static final int c = R.id.crash_log_list;
    public static final int d = R.id.crash_log_empty;
}
