/*
 * Sets up a bare activity with two full-size frames, hands them to setupForUI as the content and
 * list containers, and starts players through showSmallPlayer. Tests act as the web page by
 * calling the JavaScript bridge the player registered on its WebView. They then read back the
 * player state, the seek bar and the last URL or data loaded into the page. idle() follows each
 * bridge call, and clicks go through pass() because the click throttle reads the wall clock. The
 * mode test installs a host callback and moves the panel between small, full-screen and detail
 * modes.
 */
package com.cmcm.osvideo.sdk.player.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.core.VideoSession;
import com.cmcm.osvideo.sdk.player.entity.OSPlayerState.playerState;
import com.cmcm.osvideo.sdk.player.entity.PlayerEntityData;
import com.cmcm.osvideo.sdk.player.facebookplayer.BaseFaceBookPlayer.JSCallBack;
import com.cmcm.osvideo.sdk.player.facebookplayer.FaceBookPlayer;
import com.cmcm.osvideo.sdk.player.manager.VideoModeManager;
import com.cmcm.osvideo.sdk.player.manager.VideoPanelCallback;
import com.cmcm.osvideo.sdk.player.youtubeplayer.BaseYoutubePlayer.OSPlayerJSCallBack;
import com.cmcm.osvideo.sdk.player.youtubeplayer.YoutubePlayer;
import com.cmcm.osvideo.sdk.view.VideoDetailController;
import com.cmcm.osvideo.sdk.view.VideoDetailController.VideoDetailState;
import com.cmcm.osvideo.support.Backend;
import com.cmcm.osvideo.support.Ui;
import com.cmcm.videome.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The inline players as the detail controller starts them, with the page's side played by calling
 * the bridge object the player registers in its web view.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private FragmentActivity activity;
    private FrameLayout content;
    /**
     * The controller that setupForUI created; start() and the mode test both drive it.
     */
    private VideoDetailController detail;

    @Before
    public void setUp() {
        Backend.start();
        activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout root = new FrameLayout(activity);
        content = new FrameLayout(activity);
        FrameLayout list = new FrameLayout(activity);
        // -1 is MATCH_PARENT, so both frames fill the root; the list frame is added last and lies
        // on top.
        root.addView(content, new FrameLayout.LayoutParams(-1, -1));
        root.addView(list, new FrameLayout.LayoutParams(-1, -1));
        activity.setContentView(root);
        VideoSDKManager.setV3ProductId("15");
        VideoSDKManager.setProductId("139");
        VideoSDKManager.setYoutubeApiKey("key");
        VideoSDKManager.getInstance().setupForUI(activity, content, list, 0, null);
        detail = VideoSDKManager.getInstance().getVideoDetailController();
    }

    @After
    public void tearDown() {
        // VideoSDKManager is reached through getInstance() and outlives each test, so the activity
        // is handed back here before the next setUp builds a new one.
        VideoSDKManager.getInstance().onActivityDestroy();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the panel's fades and the click throttle, which reads the wall clock, run out.
     */
    private static void pass() {
        // Advances the looper clock 700 ms for the fades, then sleeps 610 ms of real time for the
        // throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        try {
            Thread.sleep(610);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        Ui.awaitNextMillisecond();
    }

    private AbstractPlayer start(int videoType) {
        // The video type picks the player: 1 gives a YoutubePlayer and 32 a FaceBookPlayer here.
        // The other fields come from the type, so type 32 gives video id yt32 and a URL ending in
        // /videos/32.
        OVideo video = new OVideo();
        video.setVideoType(videoType);
        video.setVideoId("yt" + videoType);
        video.setContentId("c" + videoType);
        video.setOriginalUrl("https://www.facebook.com/page/videos/" + videoType);
        video.setThumbnail("http://img.example/v_640_360.jpg");
        video.setTitle("Video " + videoType);
        video.setDuration(200);
        PlayerEntityData data = new PlayerEntityData();
        data.setVideo(video);
        data.setScenario("0x00ff0101");
        detail.showSmallPlayer(0, data);
        // Runs what showSmallPlayer left on the main looper before the current player is read from
        // OSPlayer.
        idle();
        return OSPlayer.getPlayer();
    }

    private static ShadowWebView page(AbstractPlayer player) {
        // The shadow exposes what was loaded into the WebView and the JavaScript interfaces
        // registered on it.
        return shadowOf(player.webPlayerView.getWebView());
    }

    private static void click(AbstractPlayer player, int id) {
        // pass() runs first, so the previous click's throttle window and the panel fades have
        // ended and this click is not dropped.
        pass();
        player.controller.getView().findViewById(id).performClick();
        idle();
    }

    private static VideoModeManager.panelMode mode() {
        return PlayerManager.getInstance().getVideoModeManager().currentPanelMode;
    }

    @Test
    public void youTubePageEventsDriveStateAndPanel() {
        AbstractPlayer player = start(1);
        assertTrue(player instanceof YoutubePlayer);
        ShadowWebView page = page(player);
        // Settings and page load go through the base calls.
        assertTrue(player.webPlayerView.getWebView().getSettings().getJavaScriptEnabled());
        // The page is loaded as data whose player config names the video id, yt1 for type 1.
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("\"videoId\":\"yt1\""));
        assertTrue(player.controller.isLoading());

        OSPlayerJSCallBack js =
                (OSPlayerJSCallBack) page.getJavascriptInterface("OSPlayerInter");
        // Ready turns the sound on, as the page may start muted.
        js.onPlayRead();
        idle();
        assertEquals("javascript:player.unMute()", page.getLastLoadedUrl());
        js.onReceiveDuration(180f);
        // State codes follow the YouTube iframe player: 1 playing, 2 paused, 0 ended, 3 buffering.
        // Reaching playing also clears the loading indicator.
        js.onPlayerStateChange(1);
        idle();
        assertEquals(playerState.YOUTUBE_PLAYER_STATE_PLAYING, player.getPlayerState());
        assertFalse(player.controller.isLoading());
        // The reported duration of 180 s becomes the seek bar's max.
        assertEquals(180, player.controller.seekBar.getMax());

        js.currentPlayTime(30.6f);
        idle();
        // Progress keeps whole seconds only: 30.6 becomes 30.
        assertEquals(30, player.controller.seekBar.getProgress());

        js.onPlayerStateChange(2);
        idle();
        assertEquals(playerState.YOUTUBE_PLAYER_STATE_PAUSED, player.getPlayerState());

        js.onPlayerStateChange(0);
        idle();
        assertEquals(playerState.YOUTUBE_PLAYER_STATE_ENDED, player.getPlayerState());
        // The end shows full bars.
        assertEquals(180, player.controller.seekBar.getProgress());

        // An error code the bridge does not map is reported as the default type, not a crash.
        js.onPlayerError(153);
        // The check here is only that no exception escapes from the bridge call or from the looper
        // work it queued.
        idle();
    }

    @Test
    public void facebookPageEventsDriveStateAndPanel() {
        AbstractPlayer player = start(32);
        assertTrue(player instanceof FaceBookPlayer);
        ShadowWebView page = page(player);
        assertTrue(player.webPlayerView.getWebView().getSettings().getJavaScriptEnabled());
        assertEquals("http://www.facebook.com", page.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("https://www.facebook.com/page/videos/32"));
        // Before any bridge event the player reports the idle state.
        assertEquals(playerState.FACEBOOK_PLAYER_STATE_IDEL, player.getPlayerState());

        JSCallBack js =
                (JSCallBack) page.getJavascriptInterface("FacebookInterface");
        // Each Facebook bridge method is itself the event; its string argument is not checked
        // here.
        js.onStartBuffering("");
        idle();
        assertEquals(playerState.FACEBOOK_PLAYER_STATE_BUFFER, player.getPlayerState());
        js.onStartPlaying("");
        idle();
        assertEquals(playerState.FACEBOOK_PLAYER_STATE_PLAYING, player.getPlayerState());
        assertFalse(player.controller.isLoading());

        js.onUpdateDuration(90f);
        js.getCurrentTime(12);
        idle();
        assertEquals(90, player.controller.seekBar.getMax());
        // Duration 90 sets the seek bar's max and a current time of 12 sets its progress.
        assertEquals(12, player.controller.seekBar.getProgress());

        js.onPaused("");
        idle();
        assertEquals(playerState.FACEBOOK_PLAYER_STATE_PAUSE, player.getPlayerState());
        js.onStartPlaying("");
        idle();
        assertEquals(playerState.FACEBOOK_PLAYER_STATE_PLAYING, player.getPlayerState());
        js.onFinishPlaying("");
        idle();
        assertEquals(playerState.FACEBOOK_PLAYER_STATE_ENDED, player.getPlayerState());
    }

    @Test
    public void playButtonFollowsThePageState() {
        AbstractPlayer player = start(1);
        ShadowWebView page = page(player);
        OSPlayerJSCallBack yt =
                (OSPlayerJSCallBack) page.getJavascriptInterface("OSPlayerInter");
        yt.onPlayerStateChange(1);
        idle();
        click(player, R.id.player_play_pause);
        assertTrue(player.paused);
        // With the page playing, the tap sets paused and sends pauseVideo into the page as a
        // javascript: URL.
        assertEquals("javascript:player.pauseVideo();", page.getLastLoadedUrl());
        yt.onPlayerStateChange(2);
        idle();
        click(player, R.id.player_play_pause);
        assertFalse(player.paused);
        assertEquals("javascript:player.playVideo();", page.getLastLoadedUrl());
        // While buffering a tap does nothing.
        yt.onPlayerStateChange(3);
        idle();
        click(player, R.id.player_play_pause);
        assertFalse(player.paused);
        // The last URL is still the playVideo sent by the previous tap, so nothing new was loaded
        // during buffering.
        assertEquals("javascript:player.playVideo();", page.getLastLoadedUrl());

        player = start(32);
        page = page(player);
        JSCallBack fb =
                (JSCallBack) page.getJavascriptInterface("FacebookInterface");
        // Idle plays.
        click(player, R.id.player_play_pause);
        assertEquals("javascript:playVideo()", page.getLastLoadedUrl());
        fb.onStartPlaying("");
        idle();
        click(player, R.id.player_play_pause);
        assertTrue(player.paused);
        assertEquals("javascript:pauseVideo()", page.getLastLoadedUrl());
        fb.onStartBuffering("");
        idle();
        click(player, R.id.player_play_pause);
        // While the page buffers, the tap leaves paused set. Only after onPaused does the next tap
        // play again.
        assertTrue(player.paused);
        fb.onPaused("");
        idle();
        click(player, R.id.player_play_pause);
        assertFalse(player.paused);
        assertEquals("javascript:playVideo()", page.getLastLoadedUrl());
    }

    @Test
    public void modesSmallPanelFullScreenAndDetail() {
        NoNeighbours host = new NoNeighbours();
        // The host callback is set before start(), so the panel's open and close events during
        // this test land in NoNeighbours.
        PlayerManager.getInstance().getController().setCallback(host);
        AbstractPlayer player = start(1);
        OSPlayerJSCallBack js = (OSPlayerJSCallBack)
                page(player).getJavascriptInterface("OSPlayerInter");
        js.onPlayerStateChange(1);
        idle();
        assertEquals(VideoModeManager.panelMode.SMALL_PANEL, mode());
        ViewGroup small = detail.smallPlayerContainer;
        // In small-panel mode the controls sit in the detail controller's small player container.
        assertSame(small, player.controller.getView().getParent());

        click(player, R.id.player_fullscreen_toggle);
        assertEquals(VideoModeManager.panelMode.FULL_SCREEN, mode());
        // Full screen moves both the controls and the web view into the content frame, turns the
        // activity to landscape and sets FLAG_FULLSCREEN on the window.
        assertSame(content, player.controller.getView().getParent());
        assertSame(content, player.webPlayerView.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Back in full screen returns to the small panel.
        assertTrue(detail.onBackPressed(activity));
        idle();
        assertEquals(VideoModeManager.panelMode.SMALL_PANEL, mode());
        assertSame(small, player.controller.getView().getParent());
        assertSame(small, player.webPlayerView.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Leaving full screen expands the host's panel; it is not closed.
        assertEquals("open", host.panel);

        // The detail page opening sends 16; its back button goes back to the small panel.
        OSPlayer.getHandler().sendEmptyMessage(16);
        idle();
        // Once message 16 has been handled, setDetailPlayerState switches the panel into DETAIL
        // mode.
        detail.setDetailPlayerState();
        assertEquals(VideoModeManager.panelMode.DETAIL, mode());
        // Each click waits out the throttle through pass(), so both overlay taps and the back tap
        // are handled in turn.
        click(player, R.id.player_overlay);
        click(player, R.id.player_overlay);
        click(player, R.id.player_back);
        assertEquals(VideoModeManager.panelMode.SMALL_PANEL, mode());
        // The back button leaves the detail controller in SMALL_PLAYER_ENTER as well as the panel
        // in SMALL_PANEL.
        assertEquals(VideoDetailState.SMALL_PLAYER_ENTER, detail.getState());
    }

    /**
     * The host list, with no video before or after the playing one.
     */
    private static final class NoNeighbours implements VideoPanelCallback {
        /**
         * The last panel event seen, "open" or "close"; it stays null if neither arrived.
         */
        String panel;

        public void onPanelHide() {
        }

        public void onPanelClose() {
            panel = "close";
        }

        public void onPanelOpen() {
            panel = "open";
        }

        public void onVideoStart(VideoSession session) {
        }

        public void onVideoChange(VideoSession session) {
        }

        public void onVideoPause(VideoSession session) {
        }

        public void onVideoEnd(VideoSession session) {
        }

        public OVideo getNextVideo(VideoSession session) {
            return null;
        }

        public OVideo getPreviousVideo(VideoSession session) {
            return null;
        }

        public boolean isPlayerMoving() {
            // Always reports that the player is not moving.
            return false;
        }
    }
}
