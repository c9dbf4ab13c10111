package com.cmcm.osvideo.sdk.player.facebookplayer;

final class BaseFaceBookPlayer$JSCallBack$3 implements Runnable {
    private BaseFaceBookPlayer$JSCallBack callback;
    private String message;

    BaseFaceBookPlayer$JSCallBack$3(BaseFaceBookPlayer$JSCallBack callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        this.callback.player.logMessage("On Start Playing : " + this.message);
        // The first start after a load or a finished playback goes to onPlayStarted. Every later
        // start is a resume.
        if (this.callback.player.isFirstPlay) {
            this.callback.player.onPlayStarted();
            // While paused, handleFirstPlay is skipped but the flag is still cleared, so the next
            // start goes to onPlayResumed.
            if (!this.callback.player.paused) {
                this.callback.player.handleFirstPlay();
            }
            this.callback.player.isFirstPlay = false;
            return;
        }
        this.callback.player.onPlayResumed();
    }
}
