/*
 * Hosts a YouTube iframe player inside an embedded WebView and drives it from Java. The
 * constructor builds the web view and installs a client that logs page events; once a page
 * finishes, the client hands the page markup to the OSPlayerInter bridge. loadPage fills an HTML
 * asset template with a JSON player config and loads it as the page. Playback commands are sent as
 * javascript: URLs posted to the UI thread, so they can only act on the page's player object after
 * the page has loaded and set it up.
 */
package com.cmcm.osvideo.sdk.player.youtubeplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cmcm.osvideo.sdk.player.core.WebPlayerView;
import com.cmcm.osvideo.sdk.player.entity.PlayerEntity;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class YoutubePlayWebView extends WebPlayerView {

  /**
   * Log tag shared by the client callbacks below.
   */
  private static final String NAME = "thwebview";
  YoutubeWebView webView = null;

  public YoutubePlayWebView(Context context) {
    super(context);
    webView = new YoutubeWebView(context);
    webView.setWebViewClient(new WebViewClient() {
      @Override public final void onPageStarted(WebView view, String url, Bitmap favicon) {

        Logger2.logDebug(NAME, "onPageStarted");
        super.onPageStarted(view, url, favicon);
      }

      // Loading the URL into the same view and returning true keeps every navigation inside this
      // web view.
      @Override public final boolean shouldOverrideUrlLoading(WebView view, String url) {

        Logger2.logDebug(NAME, "shouldOverrideUrlLoading");

        view.loadUrl(url);

        return true;
      }

      @Override public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger2.logDebug(NAME, "onPageFinished");
        // Runs a script in the finished page that wraps the html element's inner markup in head
        // tags and passes it to showSource on the OSPlayerInter bridge. If no object is registered
        // under that name, the call fails inside the page.
        view.loadUrl("javascript:window.OSPlayerInter.showSource('<head>'+"
            + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
      }

      // This and the remaining overrides only log and keep the default handling.
      @Override public final void onReceivedError(WebView view, int errorCode, String description,
          String failingUrl) {
        Logger2.logDebug(NAME, "onReceivedError");
        super.onReceivedError(view, errorCode, description, failingUrl);
      }

      @Override
      public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Logger2.logDebug(NAME, "onLoadResource " + url);
      }

      @Override
      public final void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        super.onReceivedClientCertRequest(view, request);
        Logger2.logDebug(NAME, "onReceivedClientCertRequest " + request);
      }

      @Override
      public final void onFormResubmission(WebView view, Message dontResend, Message resend) {

        super.onFormResubmission(view, dontResend, resend);
        Logger2.logDebug(NAME, "onFormResubmission " + dontResend);
      }

      @Override
      public final void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        Logger2.logDebug(NAME, "onPageCommitVisible " + url);
      }

      @Override
      public final void onReceivedError(WebView view, WebResourceRequest request,
          WebResourceError error) {
        super.onReceivedError(view, request, error);
        Logger2.logDebug(NAME, "onReceivedError " + error);
      }

      @Override
      public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
          String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
        Logger2.logDebug(NAME, "onReceivedHttpAuthRequest " + host);
      }

      @Override
      public final void onReceivedHttpError(WebView view, WebResourceRequest request,
          WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        Logger2.logDebug(NAME, "onReceivedHttpError " + errorResponse);
      }

      @Override
      public final void onReceivedLoginRequest(WebView view, String realm, String account,
          String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
        Logger2.logDebug(NAME, "onReceivedLoginRequest " + realm);
      }

      @Override
      public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        Logger2.logDebug(NAME, "onReceivedSslError " + error);
      }

      @Override
      public final void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        Logger2.logDebug(NAME, "onScaleChanged " + oldScale);
      }

      @Override
      public final void onUnhandledInputEvent(WebView view, InputEvent event) {
        super.onUnhandledInputEvent(view, event);
        Logger2.logDebug(NAME, "onUnhandledInputEvent " + event);
      }

      @Override
      public final void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
        Logger2.logDebug(NAME, "onTooManyRedirects " + continueMsg);
      }

      @Override
      public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
        Logger2.logDebug(NAME, "onUnhandledKeyEvent " + event);
      }
    });

    addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }

  @Override public final void configureSettings() {

    WebSettings webSettings = webView.getSettings();

    webSettings.setBuiltInZoomControls(false);
    webSettings.setLoadWithOverviewMode(true);

    // Enable JavaScript
    webSettings.setJavaScriptEnabled(true);

    // Responses are not taken from the HTTP cache, while the application cache stays enabled with
    // an 8 MiB cap (8 * 1024 * 1024 = 8,388,608 bytes).
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
    webSettings.setAppCacheEnabled(true);

    webSettings.setDomStorageEnabled(true);

    webSettings.setDefaultTextEncodingName("utf-8");

    webSettings.setAllowContentAccess(true);

    webSettings.setAllowFileAccess(true);

    webSettings.setLoadsImagesAutomatically(true);
    // The gesture setting exists from API 17 on. Turning it off lets the scripted playVideo call
    // start media without the user tapping the page.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      webSettings.setMediaPlaybackRequiresUserGesture(false);
    }
  }

  @Override public WebView getWebView() {
    return webView;
  }

  @Override public final void loadPage(Map<String, ?> parameters) {

    // Maps each YouTube player event name to the handler name that goes into the config.
    Map<String, String> events = new HashMap<>();
    events.put("onReady", "onPlayerReady");
    events.put("onPlaybackQualityChange", "onPlaybackQualityChange");
    events.put("onError", "onPlayError");
    events.put("onStateChange", "onPlayerStateChange");

    // The asset is used as a String.format template whose specifier receives the config JSON, so
    // any literal percent sign in it must be written as %%.
    String html = readAsset(getContext(), "YTPlayerView-iframe-player.html", "utf-8");

    Map<String, Object> wrapperParams = new HashMap<>();
    // Copying into a new map leaves the caller's map untouched. Width and height default to 100%
    // only when missing or mapped to null, so {width: 320} becomes {width: 320, height: "100%"}.
    wrapperParams.putAll(parameters);
    if (wrapperParams.get("height") == null) {
      wrapperParams.put("height", "100%");
    }
    if (wrapperParams.get("width") == null) {
      wrapperParams.put("width", "100%");
    }

    // events is always overwritten, so a caller-supplied events entry is replaced. playerVars
    // keeps any caller value and otherwise becomes an empty object.
    wrapperParams.put("events", events);
    if (wrapperParams.get("playerVars") == null) {
      wrapperParams.put("playerVars", new HashMap<String, Object>());
    }

    // JSONObject turns the nested maps into nested JSON objects, giving one config string for the
    // template.
    JSONObject obj = new JSONObject(wrapperParams);
    String configJson = obj.toString();
    html = String.format(html, configJson);
    if (webView != null) {
      // An empty base URL and a null MIME type load the HTML as a text/html document, with no
      // history URL.
      webView.loadDataWithBaseURL("", html, null, "utf-8", null);
    }
  }

  @Override public void getDuration() {

  }

  @Override public void getCurrentTime() {

  }

  @Override public final void playVideo() {
    // WebView calls must run on the UI thread, so each command is posted there. The script targets
    // the page's player object and cannot act until the page has defined it.
    ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
      @Override public void run() {
        if (webView != null) {

          webView.loadUrl("javascript:player.playVideo();");
        }
      }
    });
  }

  @Override public final void pauseVideo() {
    ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
      @Override public void run() {
        if (webView != null) {
          webView.loadUrl("javascript:player.pauseVideo();");
        }
      }
    });
  }

  @Override public final void stopVideo() {
    Logger2.logDebug("playerlog", "run");
    ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
      @Override public void run() {
        if (webView != null) {
          webView.loadUrl("javascript:player.stopVideo()");
          Logger2.logDebug("playerlog", "webstopvideo");
        }
      }
    });
  }

  @Override public final void clearVideo() {
    Logger2.logDebug("playerlog", "run");
    ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
      @Override public void run() {
        if (webView != null) {
          webView.loadUrl("javascript:player.clearVideo();");
          Logger2.logDebug("playerlog", "webclearvideo");
        }
      }
    });
  }

  @Override public final void seekTo(final float position) {
    ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
      @Override public void run() {
        if (webView != null) {
          // %s formats the float with Float.toString, which always uses a dot, so 12.5f gives
          // player.seekTo(12.5, true);.
          String url = String.format("javascript:player.seekTo(%s, true);", position);
          webView.loadUrl(url);
        }
      }
    });
  }

  @Override public final void cueVideoById(final String videoId, final float startSeconds) {
    ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
      @Override public void run() {
        if (webView != null) {
          // Escape so the id stays inside the quoted JavaScript string
          String safeId = videoId == null ? null
              : videoId.replace("\\", "\\\\").replace("'", "\\'");
          // Locale.US keeps the decimal point a dot, and %f prints six decimals, so 3f becomes
          // 3.000000. An id of a'b is sent as 'a\'b'.
          String url =
              String.format(Locale.US, "javascript:player.cueVideoById('%s', %f);", safeId,
                  startSeconds);
          webView.loadUrl(url);
        }
      }
    });
  }

  /**
   * Runs on the caller's thread rather than being posted like the playback commands. It updates
   * the page's online status and fires the page's online or offline event.
   */
  @Override public void setPlayerNetworkAvailable(boolean available) {

    if (webView != null) {
      webView.setNetworkAvailable(available);
    }
  }

  /**
   * The object becomes visible to pages loaded after this call. Register it before loadPage so
   * the page callbacks can find it.
   */
  @Override public final void addJsInterface(PlayerEntity object, String name) {

    if (webView != null) {
      webView.addJavascriptInterface(object, name);
    }
  }

  @Override public final void unMute() {
    ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
      @Override public void run() {
        if (webView != null) {
          // The format call has no arguments, so the string passes through unchanged.
          String url = String.format("javascript:player.unMute()");
          webView.loadUrl(url);
        }
      }
    });
  }

  /**
   * Reads a whole asset into a string in chunks of up to 512 chars. On an unsupported encoding or
   * a read failure it logs and returns null. In every case it closes whichever of the two streams
   * were opened.
   */
  public static String readAsset(Context context, String assetFileName, String encoding) {
    String html = null;
    BufferedReader reader = null;
    InputStream is = null;
    try {
      StringBuilder buf = new StringBuilder();
      int count;
      char[] tmp = new char[512];
      is = context.getResources().getAssets().open(assetFileName);
      reader = new BufferedReader(new InputStreamReader(is, encoding));
      // read returns -1 at the end of the stream, and the > 0 test stops on it.
      while ((count = reader.read(tmp)) > 0) {
        buf.append(tmp, 0, count);
      }
      html = buf.toString();
    } catch (UnsupportedEncodingException e) {
      Logger2.logDebug("playerlog", "Unsupported encoding: " + encoding);
    } catch (IOException e) {
      Logger2.logDebug("playerlog", "Fail to read assets file: " + assetFileName);
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e) {
        Logger2.logDebug("playerlog", "Fail to close IO stream, " + e.getMessage());
      }
    }
    return html;
  }

  /**
   * Web view subclass whose destroy detaches the bridge and the clients before the platform
   * teardown.
   */
  static class YoutubeWebView extends WebView {

    public YoutubeWebView(Context context) {
      super(context);
    }

    public YoutubeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
    }

    @Override
    public void destroy() {
      // Detaching first keeps page scripts and client callbacks from reaching the player objects
      // while the view is torn down. The name matches the bridge used by the onPageFinished
      // script.
      removeJavascriptInterface("OSPlayerInter");
      setWebChromeClient(null);
      setWebViewClient(null);
      super.destroy();
    }
  }
}
