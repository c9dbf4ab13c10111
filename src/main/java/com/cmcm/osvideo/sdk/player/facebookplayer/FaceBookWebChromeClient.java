package com.cmcm.osvideo.sdk.player.facebookplayer;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Sends page console messages to the log under the FBVPlayer tag. Default handling still runs
 * afterwards.
 */
final class FaceBookWebChromeClient extends WebChromeClient {

    private FaceBookWebChromeClient(FaceBookPlayerWebView webView) {

    }

    // Package-visible entry point; the extra parameter only tells it apart from the private constructor
    FaceBookWebChromeClient(FaceBookPlayerWebView webView, byte marker) {
        this(webView);
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("FBVPlayer", consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }

}
