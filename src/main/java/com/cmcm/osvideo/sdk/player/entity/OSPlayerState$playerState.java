package com.cmcm.osvideo.sdk.player.entity;

/**
 * Codes -1 to 6 are YouTube states, with 4 unused. Codes 10 to 16 are Facebook states, so the two
 * ranges never overlap.
 */
public enum OSPlayerState$playerState {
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

    private OSPlayerState$playerState(int state) {
        this.state = state;
    }
}
