package com.cmcm.osvideo.sdk.player.facebookplayer;

final class FaceBookPlayerWebView$3 implements Runnable {
    private FaceBookPlayerWebView player;
    private float time;

    FaceBookPlayerWebView$3(FaceBookPlayerWebView player, float time) {
        this.player = player;
        this.time = time;
    }

    @Override
    public final void run() {
        // A seek sent before the first play or pause is dropped, not queued.
        if (this.player.webView != null && this.player.loaded) {
            // The float is concatenated into the URL, so 12.5 gives javascript:seekVideo(12.5).
            String jsToRun = String.format("javascript:seekVideo(" + this.time + ")");
            this.player.webView.loadUrl(jsToRun);
        }
    }
}
