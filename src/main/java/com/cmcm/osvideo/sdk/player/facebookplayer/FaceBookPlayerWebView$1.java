package com.cmcm.osvideo.sdk.player.facebookplayer;

final class FaceBookPlayerWebView$1 implements Runnable {
    private FaceBookPlayerWebView player;

    FaceBookPlayerWebView$1(FaceBookPlayerWebView player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.webView != null) {
            this.player.webView.loadUrl("javascript:playVideo()");
            // A play command marks the page loaded, which enables seek and network-availability
            // updates.
            this.player.loaded = true;
        }
    }
}
