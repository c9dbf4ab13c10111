/*
 * Hosts a WebView that plays a video from a bundled HTML template and drives it through
 * JavaScript. loadPage fills the template's placeholders with the encoded video URL and the option
 * flags, then loads the result. Play, pause, seek, unmute and the time and duration queries are
 * posted to the UI thread as tasks. Each task runs a javascript: URL that calls a function in the
 * page. The loaded flag is set by the play and pause tasks and gates seeking and network-state
 * updates.
 */
package com.cmcm.osvideo.sdk.player.facebookplayer;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cmcm.osvideo.sdk.player.core.WebPlayerView;
import com.cmcm.osvideo.sdk.player.entity.PlayerEntity;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.util.Map;

public class FaceBookPlayerWebView extends WebPlayerView {
    /**
     * Option flags substituted into the template by loadPage; nothing in this class changes them
     * after construction.
     */
    private boolean autoPlay = true;
    private boolean captionsShown = false;
    /**
     * Becomes true once a play or pause task has run; until then SeekTask and
     * setPlayerNetworkAvailable do nothing.
     */
    boolean loaded = false;
    private boolean textShown = false;
    /**
     * Package-private so the tasks can reach it; created in the constructor and sized to fill the
     * whole frame.
     */
    FaceBookWebView webView;

    public FaceBookPlayerWebView(Context context) {
        super(context);
        this.webView = new FaceBookWebView(context);
        addView(this.webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public final void configureSettings() {
        WebSettings settings = this.webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        // Required both for the template's own scripts and for the javascript: URLs that the tasks
        // load.
        settings.setJavaScriptEnabled(true);
        // 8388608 bytes is 8 × 1024 × 1024, i.e. 8 MiB of app cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheMaxSize(8388608);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        // The media-gesture setting exists from API 17, hence the check. Turning it off lets the
        // page start media without a tap, which matters because FaceBookPlayer's view swallows all
        // touches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings = this.webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Replaces the WebView default with a fixed desktop browser user agent string, so the page
        // sees the same agent on every device.
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36 Edge/12.0");
    }

    @Override
    public WebView getWebView() {
        return this.webView;
    }

    @Override
    public final void loadPage(Map<String, ?> parameters) {
        String videoUrl = parameters.get("videoUrl").toString();
        // Fill the bundled player template with the video and its options.
        String html = com.cmcm.osvideo.sdk.player.youtubeplayer.YoutubePlayWebView.readAsset(getContext(), "facebook.html", "utf-8");
        // String.replace substitutes every occurrence of a placeholder. The URL is encoded first,
        // and each flag becomes the text true or false.
        html = html.replace("{video_url}", encodeUrlForTemplate(videoUrl));
        html = html.replace("{auto_play}", Boolean.valueOf(this.autoPlay).toString());
        html = html.replace("{show_text}", Boolean.valueOf(this.textShown).toString());
        html = html.replace("{show_captions}", Boolean.valueOf(this.captionsShown).toString());
        this.webView.setLayerType(View.LAYER_TYPE_NONE, null);
        this.webView.measure(0, 0);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && this.webView != null) {
            // The filled HTML is loaded under a fixed base URL, which sets the origin used for
            // relative references and same-origin rules in the page.
            this.webView.loadDataWithBaseURL("http://www.facebook.com", html, "text/html", "utf-8", null);
        } else if (this.webView != null) {
            this.webView.loadDataWithBaseURL("http://www.facebook.com", html, "text/html", "utf-8", null);
        }
        this.webView.setWebChromeClient(new FaceBookWebChromeClient(this));
    }

    /**
     * Percent-encodes, as two upper-case hex digits, each character that could end a string or tag
     * where the URL is inserted: quotes, angle brackets, backslash, backtick, DEL and every
     * character up to and including space. For example, "a b" becomes "a%20b" and a double quote
     * becomes "%22". U+2028 and U+2029, which JavaScript treats as line terminators, become their
     * UTF-8 bytes. Every other character, including '%' itself, passes through unchanged.
     */
    private static String encodeUrlForTemplate(String url) {
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '"' || c == '\'' || c == '<' || c == '>' || c == '\\' || c == '`' || c <= ' ' || c == 0x7f) {
                sb.append(String.format("%%%02X", (int) c));
            } else if (c == '\u2028') {
                sb.append("%E2%80%A8");
            } else if (c == '\u2029') {
                sb.append("%E2%80%A9");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public final void playVideo() {
        // Commands are posted to the UI thread because WebView methods must be called on the
        // thread that owns the view.
        ThreadUtils.post(ThreadUtils.THREAD_UI, new PlayTask(this));
    }

    @Override
    public final void pauseVideo() {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new PauseTask(this));
    }

    @Override
    public final void stopVideo() {
    }

    @Override
    public final void clearVideo() {
    }

    @Override
    public final void seekTo(float time) {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new SeekTask(this, time));
    }

    @Override
    public final void cueVideoById(String videoId, float startSeconds) {
    }

    @Override
    public void setPlayerNetworkAvailable(boolean available) {
        if (this.webView != null && this.loaded) {
            this.webView.setNetworkAvailable(available);
        }
    }

    @Override
    public final void addJsInterface(PlayerEntity callback, String interfaceName) {
        if (this.webView != null) {
            this.webView.addJavascriptInterface(callback, interfaceName);
        }
    }

    @Override
    public final void unMute() {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new UnMuteTask(this));
    }

    @Override
    public void getCurrentTime() {
        // Only runs the page's getCurrentPosition(). Nothing is returned here, so any answer has
        // to come back through the registered JavaScript interface.
        ThreadUtils.post(ThreadUtils.THREAD_UI, new CurrentTimeTask(this));
    }

    @Override
    public void getDuration() {
        ThreadUtils.post(ThreadUtils.THREAD_UI, new DurationTask(this));
    }

    /**
     * destroy detaches the bridge registered as FacebookInterface and both clients before the base
     * WebView is destroyed.
     */
    static class FaceBookWebView extends WebView {
        public FaceBookWebView(Context context) {
            super(context);
        }

        public FaceBookWebView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void destroy() {
            removeJavascriptInterface("FacebookInterface");
            setWebChromeClient(null);
            setWebViewClient(null);
            super.destroy();
        }
    }

    private static final class PlayTask implements Runnable {
        private FaceBookPlayerWebView playerView;

        PlayTask(FaceBookPlayerWebView playerView) {
            this.playerView = playerView;
        }

        @Override
        public final void run() {
            if (this.playerView.webView != null) {
                // loadUrl with a javascript: URL runs the script in the current page instead of
                // navigating away.
                this.playerView.webView.loadUrl("javascript:playVideo()");
                this.playerView.loaded = true;
            }
        }
    }

    private static final class PauseTask implements Runnable {
        private FaceBookPlayerWebView playerView;

        PauseTask(FaceBookPlayerWebView playerView) {
            this.playerView = playerView;
        }

        @Override
        public final void run() {
            if (this.playerView.webView != null) {
                this.playerView.webView.loadUrl("javascript:pauseVideo()");
                this.playerView.loaded = true;
            }
        }
    }

    private static final class SeekTask implements Runnable {
        private FaceBookPlayerWebView playerView;
        private float time;

        SeekTask(FaceBookPlayerWebView playerView, float time) {
            this.playerView = playerView;
            this.time = time;
        }

        @Override
        public final void run() {
            if (this.playerView.webView != null && this.playerView.loaded) {
                // The float is written into the script as Java prints it; for example, 12.5f
                // becomes seekVideo(12.5).
                String jsToRun = String.format("javascript:seekVideo(" + this.time + ")");
                this.playerView.webView.loadUrl(jsToRun);
            }
        }
    }

    private static final class UnMuteTask implements Runnable {
        private FaceBookPlayerWebView playerView;

        UnMuteTask(FaceBookPlayerWebView playerView) {
            this.playerView = playerView;
        }

        @Override
        public final void run() {
            if (this.playerView.webView != null) {
                String jsToRun = String.format("javascript:unMuteVideo()");
                this.playerView.webView.loadUrl(jsToRun);
            }
        }
    }

    private static final class CurrentTimeTask implements Runnable {
        private FaceBookPlayerWebView playerView;

        CurrentTimeTask(FaceBookPlayerWebView playerView) {
            this.playerView = playerView;
        }

        @Override
        public final void run() {
            if (this.playerView.webView != null) {
                String jsToRun = String.format("javascript:getCurrentPosition()");
                this.playerView.webView.loadUrl(jsToRun);
            }
        }
    }

    private static final class DurationTask implements Runnable {
        private FaceBookPlayerWebView playerView;

        DurationTask(FaceBookPlayerWebView playerView) {
            this.playerView = playerView;
        }

        @Override
        public final void run() {
            if (this.playerView.webView != null) {
                String jsToRun = String.format("javascript:getDuration()");
                this.playerView.webView.loadUrl(jsToRun);
            }
        }
    }
}
