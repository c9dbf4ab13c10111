package com.cmcm.osvideo.sdk.player.facebookplayer;

final class BaseFaceBookPlayer$JSCallBack$6 implements Runnable {
    private BaseFaceBookPlayer$JSCallBack callback;
    private float duration;

    BaseFaceBookPlayer$JSCallBack$6(BaseFaceBookPlayer$JSCallBack callback, float duration) {
        this.callback = callback;
        this.duration = duration;
    }

    @Override
    public final void run() {
        this.callback.player.logMessage("onUpdateDuration : " + this.duration);
        // A duration reported before the player is ready is dropped, not kept for later. It
        // survives only in the log.
        if (this.callback.player.isReady()) {
            this.callback.player.controller.setDuration(this.duration);
        }
    }
}
