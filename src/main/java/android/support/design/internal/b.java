package android.support.design.internal;

/**
 * Layouts, dimensions and the report dialog style of the video SDK, under the short names the
 * SDK code reads them by. The field R hides the class R here, so R is written out in full.
 */
public final class b {
    public static final int Q = com.cmcm.videome.R.dimen.album_title_text_size;
    public static final int R = com.cmcm.videome.R.dimen.comment_bar_height;
    public static final int S = com.cmcm.videome.R.dimen.feed_divider_height_standard;
    public static final int T = com.cmcm.videome.R.dimen.feed_divider_height_compact;
    public static final int U = com.cmcm.videome.R.dimen.comment_bar_height_sdk;
    public static final int V = com.cmcm.videome.R.dimen.bottom_tab_height;
    public static final int W = com.cmcm.videome.R.dimen.player_bottom_height;
    public static final int X = com.cmcm.videome.R.dimen.guide_tip_arrow_width;
    public static final int Y = com.cmcm.videome.R.dimen.album_toolbar_height;
    public static final int Z = com.cmcm.videome.R.dimen.player_header_height;
    public static final int aA = com.cmcm.videome.R.layout.os_video_list_fragment;
    public static final int aB = com.cmcm.videome.R.layout.os_webview_fragment;
    public static final int aC = com.cmcm.videome.R.layout.os_player_control_panel;
    public static final int aD = com.cmcm.videome.R.style.OsReportDialog;
    public static final int aa = com.cmcm.videome.R.layout.os_ad_slot_standard;
    public static final int ab = com.cmcm.videome.R.layout.os_ad_slot_compact;
    public static final int ac = com.cmcm.videome.R.layout.os_ad_slot_standard;
    public static final int ad = com.cmcm.videome.R.layout.os_ad_slot_compact;
    public static final int ae = com.cmcm.videome.R.layout.os_detail_content_standard;
    public static final int af = com.cmcm.videome.R.layout.os_detail_content_compact;
    public static final int ag = com.cmcm.videome.R.layout.os_comment_end;
    public static final int ah = com.cmcm.videome.R.layout.os_comment_end;
    public static final int ai = com.cmcm.videome.R.layout.os_related_card;
    public static final int aj = com.cmcm.videome.R.layout.os_related_card;
    public static final int ak = com.cmcm.videome.R.layout.os_player_layout;
    public static final int al = com.cmcm.videome.R.layout.os_hot_publisher_item;
    public static final int am = com.cmcm.videome.R.layout.os_comment_item;
    public static final int an = com.cmcm.videome.R.layout.os_comment_item;
    public static final int ao = com.cmcm.videome.R.layout.os_publisher_header_row;
    public static final int ap = com.cmcm.videome.R.layout.os_detail_title_standard;
    public static final int aq = com.cmcm.videome.R.layout.os_detail_title_compact;
    public static final int ar = com.cmcm.videome.R.layout.os_album_item;
    public static final int as = com.cmcm.videome.R.layout.os_album_cover_item;
    public static final int at = com.cmcm.videome.R.layout.os_guide_tip;
    public static final int au = com.cmcm.videome.R.layout.os_report_dialog;
    public static final int aw = com.cmcm.videome.R.layout.os_follow_header;
    public static final int ax = com.cmcm.videome.R.layout.os_top_follow_item;
    public static final int ay = com.cmcm.videome.R.layout.os_feed_item_compact;
    public static final int az = com.cmcm.videome.R.layout.os_feed_item_standard;
}
