package com.cmcm.osvideo.sdk.player.facebookplayer;

final class BaseFaceBookPlayer$JSCallBack$7 implements Runnable {
    private BaseFaceBookPlayer$JSCallBack callback;
    private String message;

    BaseFaceBookPlayer$JSCallBack$7(BaseFaceBookPlayer$JSCallBack callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        // The message reaches only the log. onError gets no details about the failure.
        this.callback.player.logMessage("On Error : " + this.message);
        this.callback.player.onError();
    }
}
