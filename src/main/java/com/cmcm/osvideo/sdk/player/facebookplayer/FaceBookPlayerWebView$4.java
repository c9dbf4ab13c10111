package com.cmcm.osvideo.sdk.player.facebookplayer;

final class FaceBookPlayerWebView$4 implements Runnable {
    private FaceBookPlayerWebView player;

    FaceBookPlayerWebView$4(FaceBookPlayerWebView player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Unlike seek, unmute does not wait for loaded. It is sent whenever the WebView exists.
        if (this.player.webView != null) {
            String jsToRun = String.format("javascript:unMuteVideo()");
            this.player.webView.loadUrl(jsToRun);
        }
    }
}
