package com.cmcm.osvideo.sdk.player.facebookplayer;

final class BaseFaceBookPlayer$JSCallBack$4 implements Runnable {
    private BaseFaceBookPlayer$JSCallBack callback;
    private String message;

    BaseFaceBookPlayer$JSCallBack$4(BaseFaceBookPlayer$JSCallBack callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        this.callback.player.logMessage("On Finish Playing : " + this.message);
        // Reset so the next start-playing callback counts as a first play again and reaches
        // onPlayStarted.
        this.callback.player.isFirstPlay = true;
        this.callback.player.onPlayFinished();
    }
}
