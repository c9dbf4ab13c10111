package android.support.design.widget;

/**
 * Strings and colours of the video SDK, under the short names the SDK code reads them by. The
 * field R hides the class R here, so R is written out in full.
 */
public final class av {
    public static final int Q = com.cmcm.videome.R.color.os_accent;
    public static final int R = com.cmcm.videome.R.color.player_fb_background;
    public static final int S = com.cmcm.videome.R.color.player_publisher_name;
    public static final int T = com.cmcm.videome.R.color.following_text;
    public static final int U = com.cmcm.videome.R.string.recommend_title;
    public static final int V = com.cmcm.videome.R.string.load_failed_retry;
    public static final int W = com.cmcm.videome.R.string.comment_sent;
    public static final int X = com.cmcm.videome.R.string.comments_title;
    public static final int Y = com.cmcm.videome.R.string.hot_comments_title;
    public static final int Z = com.cmcm.videome.R.string.comments_title_compact;
    public static final int aa = com.cmcm.videome.R.string.empty_follow;
    public static final int ab = com.cmcm.videome.R.string.follow_title;
    public static final int ac = com.cmcm.videome.R.string.publisher_followers;
    public static final int af = com.cmcm.videome.R.string.network_unavailable;
    public static final int ag = com.cmcm.videome.R.string.comment_empty;
    public static final int ah = com.cmcm.videome.R.string.no_album;
    public static final int ai = com.cmcm.videome.R.string.no_video;
    public static final int aj = com.cmcm.videome.R.string.comment_hint;
    public static final int ak = com.cmcm.videome.R.string.comment_hint_login;
    public static final int al = com.cmcm.videome.R.string.refresh_new_count;
    public static final int am = com.cmcm.videome.R.string.related_videos;
    public static final int an = com.cmcm.videome.R.string.report_failed;
    public static final int ao = com.cmcm.videome.R.string.report_sent;
    public static final int ap = com.cmcm.videome.R.string.album_video_count;
    public static final int aq = com.cmcm.videome.R.string.time_one_day;
    public static final int ar = com.cmcm.videome.R.string.time_days;
    public static final int as = com.cmcm.videome.R.string.time_one_hour;
    public static final int at = com.cmcm.videome.R.string.time_hours;
    public static final int au = com.cmcm.videome.R.string.time_just_now;
    public static final int av = com.cmcm.videome.R.string.time_one_minute;
    public static final int aw = com.cmcm.videome.R.string.time_minutes;
    public static final int ax = com.cmcm.videome.R.string.time_one_month;
    public static final int ay = com.cmcm.videome.R.string.time_months;
    public static final int az = com.cmcm.videome.R.string.time_one_week;
    public static final int aA = com.cmcm.videome.R.string.time_weeks;
    public static final int aB = com.cmcm.videome.R.string.time_one_year;
    public static final int aC = com.cmcm.videome.R.string.time_years;
}
