package com.cmcm.osvideo.sdk.player.facebookplayer;

import android.webkit.JavascriptInterface;

import com.cmcm.osvideo.sdk.player.entity.PlayerEntity;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

/**
 * Bridge object for the page. WebView calls JavascriptInterface methods on a background thread, so
 * every method reposts its work through ThreadUtils instead of touching the player directly.
 */
public class BaseFaceBookPlayer$JSCallBack extends PlayerEntity {
    final BaseFaceBookPlayer player;

    public BaseFaceBookPlayer$JSCallBack(BaseFaceBookPlayer player) {
        this.player = player;
    }

    /**
     * The page calls these methods by name, so renaming one silently cuts off that callback.
     */
    @JavascriptInterface
    public void onStartBuffering(String message) {
        ThreadUtils.post(0, new BaseFaceBookPlayer$JSCallBack$1(this, message));
    }

    @JavascriptInterface
    public void onFinishBuffering(String message) {
        ThreadUtils.post(0, new BaseFaceBookPlayer$JSCallBack$2(this, message));
    }

    @JavascriptInterface
    public void onStartPlaying(String message) {
        ThreadUtils.post(0, new BaseFaceBookPlayer$JSCallBack$3(this, message));
    }

    @JavascriptInterface
    public void onFinishPlaying(String message) {
        ThreadUtils.post(0, new BaseFaceBookPlayer$JSCallBack$4(this, message));
    }

    @JavascriptInterface
    public void onPaused(String message) {
        ThreadUtils.post(0, new BaseFaceBookPlayer$JSCallBack$5(this, message));
    }

    @JavascriptInterface
    public void onUpdateDuration(float duration) {
        ThreadUtils.post(0, new BaseFaceBookPlayer$JSCallBack$6(this, duration));
    }

    @JavascriptInterface
    public void onError(String message) {
        ThreadUtils.post(0, new BaseFaceBookPlayer$JSCallBack$7(this, message));
    }

    /**
     * Despite its name, this receives a position from the page. It queries nothing.
     */
    @JavascriptInterface
    public void getCurrentTime(int time) {
        ThreadUtils.post(0, new BaseFaceBookPlayer$JSCallBack$8(this, time));
    }
}
