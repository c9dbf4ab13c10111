package com.cmcm.osvideo.sdk.player.facebookplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

class FaceBookPlayerWebView$FaceBookWebView extends WebView {
    public FaceBookPlayerWebView$FaceBookWebView(Context context) {
        super(context);
    }

    public FaceBookPlayerWebView$FaceBookWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removes the FacebookInterface bridge and both clients before super.destroy, so the page
     * cannot call back into Java objects during teardown.
     */
    @Override
    public void destroy() {
        removeJavascriptInterface("FacebookInterface");
        setWebChromeClient(null);
        setWebViewClient(null);
        super.destroy();
    }
}
