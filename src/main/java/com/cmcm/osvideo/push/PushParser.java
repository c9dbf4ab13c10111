package com.cmcm.osvideo.push;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Turns the JSON of an FCM "msg" into the push it carries: type 1 is an album, type 2 a video.
 */
public final class PushParser {

    /**
     * Reads "pushid", "type", "contentid" and, for an album, "title". Any other type gives null,
     * so the message is dropped.
     */
    public static BasePush parse(JSONObject msg) {
        // A missing key reads as an empty string, never null.
        String pushId = msg.optString("pushid");
        String contentId = msg.optString("contentid");
        // A missing or non-numeric type reads as 0 and falls to default.
        switch (msg.optInt("type")) {
            case 1:
                return new PushAlbum(pushId, contentId, msg.optString("title"));
            case 2:
                return new PushVideo(pushId, contentId);
            default:
                return null;
        }
    }

    public static class PushAlbum extends BasePush implements Serializable {
        /**
         * Holds the message's contentid.
         */
        public String id;
        public String title;

        public PushAlbum(String pushId, String id, String title) {
            this.pushId = pushId;
            this.id = id;
            this.title = title;
        }

        @Override
        public int getType() {
            // Matches case 1 of parse, which builds this type.
            return 1;
        }
    }

    public static class PushVideo extends BasePush implements Serializable {
        public String id;

        public PushVideo(String pushId, String id) {
            this.pushId = pushId;
            this.id = id;
        }

        @Override
        public int getType() {
            // Matches case 2 of parse.
            return 2;
        }
    }
}
