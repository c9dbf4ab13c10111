/*
 * Plays a video by swapping the container, found by its id, for a YouTube player fragment and
 * initializing it with the SDK's API key. When initialization succeeds the player is kept and
 * loads the session's video. From then on play, pause, loading and leaving full screen call that
 * player directly. Those calls need a successful initialization first, because the player field is
 * set only there. The state field records only the calls made here, not events the player reports.
 */
package com.cmcm.osvideo.sdk.player.panel2;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.entity.OSPlayerState;
import com.cmcm.osvideo.sdk.player.panel.AbstractPlayer;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * Plays through the YouTube Android Player API, for videos whose embed is refused and for systems
 * too old for the web player. The API's fragment goes in the container by its id and brings its own
 * controls, so no panel is bound; the handler only switches modes and leaves full screen.
 */
public final class YouTubeNativePlayer extends AbstractPlayer implements YouTubePlayer.OnInitializedListener {
    private YouTubePlayer youTubePlayer;
    /**
     * Changed only by createView, play and pausePlayback: loading or playing sets PLAYING, pausing
     * sets PAUSED.
     */
    private OSPlayerState.playerState state = OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_UNSTARTED;

    public YouTubeNativePlayer(Context context) {
        super(context);
        // Replaces the handler the base constructor made, since that one drives a control panel
        // and this player binds none.
        handler = new PanelModeHandler(this);
    }

    @Override
    public void bindView(Object container, Object data) {
        super.bindView(container, data);
        // Set at bind time, so isReady is already true while the fragment is still initializing.
        started = true;
        // The container must be an Integer view id here, unlike in the base bindView, because of
        // the cast in replace below.
        YouTubePlayerSupportFragment fragment = YouTubePlayerSupportFragment.newInstance();
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace((Integer) container, fragment).commit();
        // Initialization finishes later and reports to onInitializationSuccess or
        // onInitializationFailure.
        fragment.initialize(VideoSDKManager.getInstance().getYoutubeApiKey(), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;
        // A restored player keeps the video it had, so only a fresh player loads one.
        if (!wasRestored) {
            createView(playItem.video);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Only a log line is written; the player field stays unset and the state is unchanged.
        logMessage("YouTube player failed: " + result);
    }

    @Override
    protected void createView(OVideo video) {
        youTubePlayer.loadVideo(video.getVideoId());
        // loadVideo starts playback by itself, so the state becomes PLAYING without waiting for
        // the player.
        setPlayerState(OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_PLAYING);
    }

    @Override
    protected void reloadVideo(OVideo video) {
        createView(video);
    }

    @Override
    public void playVideo(OVideo video) {
        super.playVideo(video);
        // The base call clears the user pause first, then the new video loads in the same player.
        reloadVideo(video);
    }

    @Override
    public void play() {
        // Sets paused here instead of calling super.play, which would drive a page view this
        // player never creates.
        paused = false;
        youTubePlayer.play();
        setPlayerState(OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_PLAYING);
    }

    @Override
    public void pausePlayback() {
        // Leaves paused untouched; the base pause sets it and then calls this.
        youTubePlayer.pause();
        setPlayerState(OSPlayerState.playerState.YOUTUBE_PLAYER_STATE_PAUSED);
    }

    /**
     * Back was pressed in full screen: the player leaves it.
     */
    @Override
    public void exitFullScreen() {
        youTubePlayer.setFullscreen(false);
    }

    @Override
    public OSPlayer.PlayerType getPlayerType() {
        return OSPlayer.PlayerType.YoutubeNative;
    }

    @Override
    public OSPlayerState.playerState getPlayerState() {
        return state;
    }

    @Override
    protected void setPlayerState(OSPlayerState.playerState state) {
        this.state = state;
    }
}
