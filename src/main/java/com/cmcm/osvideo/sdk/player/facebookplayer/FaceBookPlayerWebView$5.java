package com.cmcm.osvideo.sdk.player.facebookplayer;

final class FaceBookPlayerWebView$5 implements Runnable {
    private FaceBookPlayerWebView mPlayerView;

    FaceBookPlayerWebView$5(FaceBookPlayerWebView playerView) {
        this.mPlayerView = playerView;
    }

    @Override
    public final void run() {
        if (this.mPlayerView.webView != null) {
            // Asks the page for its position. Nothing is returned here.
            String jsToRun = String.format("javascript:getCurrentPosition()");
            this.mPlayerView.webView.loadUrl(jsToRun);
        }
    }
}
