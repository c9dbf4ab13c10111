package com.cmcm.osvideo.sdk.player.facebookplayer;

final class FaceBookPlayerWebView$2 implements Runnable {
    private FaceBookPlayerWebView player;

    FaceBookPlayerWebView$2(FaceBookPlayerWebView player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.webView != null) {
            this.player.webView.loadUrl("javascript:pauseVideo()");
            // A pause command also marks it loaded, so whichever command comes first enables seek.
            this.player.loaded = true;
        }
    }
}
