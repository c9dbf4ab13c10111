/*
 * Three enums each tie their constants to one fixed number or string, set once by the private
 * constructor and never changed in this file.
 */
package com.cmcm.osvideo.sdk.player.entity;

/**
 * Holds the player state, error and quality enums shared by the YouTube and Facebook players.
 */
public final class OSPlayerState {

    /**
     * YouTube states -1 to 5 follow the YouTube IFrame player API's state numbers, and the
     * Facebook states use 10 to 16, so no code belongs to both players.
     */
    public enum playerState {
        YOUTUBE_PLAYER_STATE_UNSTARTED(-1),
        YOUTUBE_PLAYER_STATE_ENDED(0),
        YOUTUBE_PLAYER_STATE_PLAYING(1),
        YOUTUBE_PLAYER_STATE_PAUSED(2),
        YOUTUBE_PLAYER_STATE_BUFFERING(3),
        YOUTUBE_PLAYER_STATE_CUED(5),
        YOUTUBE_PLAYER_STATE_FIRSTFRAME(6),
        FACEBOOK_PLAYER_STATE_IDEL(10),
        FACEBOOK_PLAYER_STATE_PLAYING(11),
        FACEBOOK_PLAYER_STATE_PAUSE(12),
        FACEBOOK_PLAYER_STATE_BUFFER(13),
        FACEBOOK_PLAYER_STATE_ENDED(14),
        FACEBOOK_PLAYER_STATE_FIRSTFRAME(15),
        FACEBOOK_PLAYER_STATE_ERROR(16);

        int state;

        private playerState(int state) {
            this.state = state;
        }
    }

    /**
     * Codes 2, 100, 101 and 150 are the YouTube IFrame API's error numbers; 200, 201 and 301 lie
     * outside that API's set.
     */
    public enum playerErrorType {
        YOUTUBE_PLAYER_ERROR_INVALID(2),
        YOUTUBE_PLAYER_ERROR_NOTFIND(100),
        YOUTUBE_PLAYER_ERROR_NOTALLOW(101),
        YOUTUBE_PLAYER_ERROR_LIKENOTALLOW(150),
        YOUTUBE_PLAYER_ERROR_NONETWORK(200),
        YOUTUBE_PLAYER_EOORO_VIDOEMUTED(201),
        PLAYER_EOORO_EMPTY_ID(301);

        public int error;

        private playerErrorType(int error) {
            this.error = error;
        }
    }

    /**
     * The strings are the quality names the YouTube player API takes and reports.
     */
    public enum playerQuality {
        YOUTUBE_PLAYER_QUALITY_SMALL("small"),
        YOUTUBE_PLAYER_QUALITY_MEDIUM("medium"),
        YOUTUBE_PLAYER_QUALITY_LARGE("large"),
        YOUTUBE_PLAYER_QUALITY_HD720("hd720"),
        YOUTUBE_PLAYER_QUALITY_HD1080("hd1080"),
        YOUTUBE_PLAYER_QUALITY_HIGHRES("highres"),
        YOUTUBE_PLAYER_QUALITY_DEFAULT("default");

        String quality;

        private playerQuality(String quality) {
            this.quality = quality;
        }
    }
}
