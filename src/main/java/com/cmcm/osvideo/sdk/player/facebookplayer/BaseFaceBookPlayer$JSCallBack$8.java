package com.cmcm.osvideo.sdk.player.facebookplayer;

final class BaseFaceBookPlayer$JSCallBack$8 implements Runnable {
    private BaseFaceBookPlayer$JSCallBack callback;
    private int time;

    BaseFaceBookPlayer$JSCallBack$8(BaseFaceBookPlayer$JSCallBack callback, int time) {
        this.callback = callback;
        this.time = time;
    }

    @Override
    public final void run() {
        // The time arrives from the page as an int and is passed on unchanged.
        this.callback.player.logMessage("CurrentTime is " + this.time);
        this.callback.player.updateCurrentTime(this.time);
    }
}
