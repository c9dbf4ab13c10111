package com.cmcm.osvideo.sdk.player.facebookplayer;

/**
 * Posted form of the finish-buffering callback. It logs the page's message, then notifies the
 * player.
 */
final class BaseFaceBookPlayer$JSCallBack$2 implements Runnable {
    private BaseFaceBookPlayer$JSCallBack callback;
    private String message;

    BaseFaceBookPlayer$JSCallBack$2(BaseFaceBookPlayer$JSCallBack callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        this.callback.player.logMessage("On Finish Buffer : " + this.message);
        this.callback.player.onBufferingFinished();
    }
}
