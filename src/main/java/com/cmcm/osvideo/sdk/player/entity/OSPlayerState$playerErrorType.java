package com.cmcm.osvideo.sdk.player.entity;

/**
 * Each constant carries its own distinct numeric code in the public error field.
 */
public enum OSPlayerState$playerErrorType {
    YOUTUBE_PLAYER_ERROR_INVALID(2),
    YOUTUBE_PLAYER_ERROR_NOTFIND(100),
    YOUTUBE_PLAYER_ERROR_NOTALLOW(101),
    YOUTUBE_PLAYER_ERROR_LIKENOTALLOW(150),
    YOUTUBE_PLAYER_ERROR_NONETWORK(200),
    YOUTUBE_PLAYER_EOORO_VIDOEMUTED(201),
    PLAYER_EOORO_EMPTY_ID(301);
    
    public int error;

    private OSPlayerState$playerErrorType(int error) {
        this.error = error;
    }
}
