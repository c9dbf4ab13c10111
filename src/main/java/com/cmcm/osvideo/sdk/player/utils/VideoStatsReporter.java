/*
 * Static helpers that turn player and UI events into UserLog click events, each given as an event
 * name followed by alternating key and value strings, and that echo a summary to the debug log
 * under one shared tag. The video-based reports read category, content id, video id and origin
 * from an OVideo or from a session's video. Missing categories become an empty string in the play
 * event but "0" everywhere else, and absent optional values mostly become "-1". The first onClick
 * flag is true only for the play and play-end events.
 */
package com.cmcm.osvideo.sdk.player.utils;

import android.text.TextUtils;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.core.PlayerCallback;
import com.cmcm.osvideo.sdk.player.core.VideoSession;
import com.cmcm.osvideo.sdk.report.Reportable;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.Logger2;

import java.util.List;

public final class VideoStatsReporter {


    private static String LOG_TAG = "InfocTrace";

    public VideoStatsReporter() {

    }

    /**
     * Reports only OVideo instances, so any other Reportable, or null, sends nothing. For
     * categories ["12","7"] catid is "12", and an album id that is null or empty gives subjectid
     * "-1".
     */
    public static void reportVideoPlay(String location, Reportable video) {

        if (video instanceof OVideo) {
            OVideo oVideo = (OVideo)video;
            List<String> categories = oVideo.getCategories();
            // Keys and values alternate in this call, so adding a field means adding both strings,
            // in the same order.
            UserLog.onClick(true, "videogb_video_play",
                    "catid", categories != null && !categories.isEmpty() ? categories.get(0) : "",
                    "cmsid", oVideo.getContentId(),
                    "videoid", oVideo.getVideoId(),
                    "source", "0",
                    "origin", "" + oVideo.getOrigin(),
                    "location", location,
                    "subjectid", TextUtils.isEmpty(oVideo.getAlbumId()) ? "-1" : oVideo.getAlbumId());
            Logger2.logDebug(LOG_TAG, "MODEL_VIDEO_PLAY/location:" + location + ",videoId:" + oVideo.getVideoId() +
                    ", subjectid:" + (TextUtils.isEmpty(oVideo.getAlbumId()) ? "-1" : oVideo.getAlbumId()));
        }

    }

    /**
     * A null session sends nothing; otherwise session.video must be non-null. endTime and progress
     * are sent unchanged as decimal strings, next to the video's own duration.
     */
    public static void reportVideoPlayEnd(VideoSession session, int endTime, int progress) {

        if(session != null){
            UserLog.onClick(true, "videogb_video_paly_end",
                    "catid", session.video.getCategories() != null && !session.video.getCategories().isEmpty()? session.video.getCategories().get(0) : "0",
                    "cmsid", session.video.getContentId(),
                    "videoid", session.video.getVideoId(),
                    "source", "0",
                    "origin", "" + session.video.getOrigin(),
                    "endtime",String.valueOf(endTime),
                    "duration", String.valueOf(session == null ? 0:session.video.getDuration()),
                    "progress", String.valueOf(progress));
            Logger2.logDebug(LOG_TAG, "MODEL_VIODEO_PALY_END/endtime:" + endTime + ", videoId:" + session.video.getVideoId());
        }



    }

    /**
     * Sends content id, video id, origin and the error code. A null session sends nothing, and no
     * category is included.
     */
    public static void reportVideoPlayFail(VideoSession session, int errorType) {
        if (session != null) {
            UserLog.onClick(false, "videogb_video_play_fail",
                    "cmsid", session.video.getContentId(),
                    "videoid", session.video.getVideoId(),
                    "origin", "" + session.video.getOrigin(),
                    "errtype", "" + errorType
            );
            Logger2.logDebug(LOG_TAG, "MODEL_VIDEO_PLAY_FAIL/errorType:" + errorType);
        }

    }

    /**
     * A null callback sends nothing. loadingTime is sent as given, alongside the duration of the
     * callback's current video.
     */
    public static void reportVideoLoading(PlayerCallback callback, int loadingTime) {
        if(callback != null ){
            // getItem() is read several times. It must return a session with a video, or this
            // throws.
            UserLog.onClick(false, "videogb_video_loading",
                    "cmsid", callback.getItem().video.getContentId(),
                    "videoid", callback.getItem().video.getVideoId(),
                    "loadingtime", String.valueOf(loadingTime),
                    "duration", String.valueOf(callback.getItem().video.getDuration()));
            Logger2.logDebug(LOG_TAG,"MODEL_VIDEO_LOADING/loadingTime:" + String.valueOf(loadingTime));
        }



    }


    /**
     * Expects a non-null video, which is read without a check. A null or empty category list gives
     * catid "0".
     */
    public static void reportLikeClick(OVideo video, String location) {
            UserLog.onClick(false, "videogb_click_like_video",
                    "catid", video.getCategories() != null && !video.getCategories().isEmpty()? video.getCategories().get(0) : "0",
                    "cmsid",video.getContentId(),
                    "videoid", video.getVideoId(),
                    "origin", "" + video.getOrigin(),
                    "source", "0",
                    "location", location);
            Logger2.logDebug(LOG_TAG,
                    "MODEL_CLICK_LIKE_VIDEO/CATID:" + (video.getCategories() != null && !video.getCategories().isEmpty()? video.getCategories().get(0) : "0") +
                            ", CONTENTID:" + video.getContentId() +
                            ", VIDEOID:" + video.getVideoId() +
                            ", SOURCE：" + 0 +
                            ", LOCATION:" + location);


    }

    /**
     * Still reports when video is null, in which case catid, cmsid, videoid and origin all become
     * "-1". With a video but no categories, catid is "0". Publisher id and name are forwarded as
     * given.
     */
    public static void reportSubscribeClick(OVideo video, String location, String publisherId, String publisherName) {

        String catId = "-1";
        String contentId = "-1";
        String videoId = "-1";

        if(video != null){
            catId = video.getCategories() != null && !video.getCategories().isEmpty()? video.getCategories().get(0) : "0";
            contentId = video.getContentId();
            videoId = video.getVideoId();
        }

        UserLog.onClick(false, "videogb_click_subscribe",
                "catid", catId,
                "cmsid", contentId,
                "videoid", videoId,
                "source", "0",
                "origin", video == null ? "-1" : "" + video.getOrigin(),
                "location", location,
                "publisherid", publisherId,
                "publishername", publisherName);
        Logger2.logDebug(LOG_TAG, "MODEL_CLICK_SUBSCRIBE/CATID:" + catId +
                ", CONTENTID:" + contentId +
                ", VIDEOID:" + videoId +
                ", SOURCE：" + 0 +
                ", LOCATION:" + location +
                ", publisherId:" + publisherId +
                ", publisherName:" + publisherName);
    }

    /**
     * Sends the position string unchanged as the only parameter.
     */
    public static void reportStarClick(String position) {
            UserLog.onClick(false, "videogb_star_click", "position", position );
            Logger2.logDebug(LOG_TAG, "MODE_STAR_CLICK/position:" + position);
    }

    /**
     * Forwards the position and the publisher name, the latter under the key "name".
     */
    public static void reportRecommendClick(String position,String publisherName) {
            UserLog.onClick(false, "videogb_recommend_click",
                    "position", position,
                    "name",publisherName);
            Logger2.logDebug(LOG_TAG, "MODE_RECOMMEND_CLICK/position:" + position + ", publisherName:" + publisherName);
    }

    /**
     * Takes no input, and the event always carries click with the value "1".
     */
    public static void reportRecommendEnter() {
        UserLog.onClick(false, "videogb_recommend_enter", "click", "1");
        Logger2.logDebug(LOG_TAG, "MODE_RECOMMEND_ENTER/click: 1");
    }

}
