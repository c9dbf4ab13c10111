package com.cmcm.osvideo.sdk.player.facebookplayer;

/**
 * Posted form of the pause callback. It logs the page's message, then calls onPaused.
 */
final class BaseFaceBookPlayer$JSCallBack$5 implements Runnable {
    private BaseFaceBookPlayer$JSCallBack callback;
    private String message;

    BaseFaceBookPlayer$JSCallBack$5(BaseFaceBookPlayer$JSCallBack callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        this.callback.player.logMessage("On Paused : " + this.message);
        this.callback.player.onPaused();
    }
}
