/*
 * Debug-only Chrome client that writes each page console message to the Android debug log, then
 * lets the default WebChromeClient handling run.
 */
package com.cmcm.osvideo.sdk.player.facebookplayer;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class FaceBookWebChromeClient extends WebChromeClient {

    FaceBookWebChromeClient(FaceBookPlayerWebView webView) {

    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("FBVPlayer", consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }

}
