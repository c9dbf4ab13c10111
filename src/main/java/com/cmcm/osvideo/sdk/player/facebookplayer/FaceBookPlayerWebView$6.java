package com.cmcm.osvideo.sdk.player.facebookplayer;

final class FaceBookPlayerWebView$6 implements Runnable {
    private FaceBookPlayerWebView mPlayerView;

    FaceBookPlayerWebView$6(FaceBookPlayerWebView playerView) {
        this.mPlayerView = playerView;
    }

    @Override
    public final void run() {
        if (this.mPlayerView.webView != null) {
            // Asks the page for its duration. Nothing is returned here.
            String jsToRun = String.format("javascript:getDuration()");
            this.mPlayerView.webView.loadUrl(jsToRun);
        }
    }
}
