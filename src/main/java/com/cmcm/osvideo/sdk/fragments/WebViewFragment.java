/*
 * Shows one web page: onCreate reads the address from the arguments under KEY_URL, and
 * onCreateView turns on JavaScript and wide-viewport overview scaling before loading it. With no
 * address the layout is returned and the WebView is never touched. onDestroyView pauses, stops and
 * destroys the WebView, then clears the root view's children.
 */
package com.cmcm.osvideo.sdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.videome.R;

/**
 * webview页面
 */
public class WebViewFragment extends BaseFragment {
    public static final String KEY_URL = "url";
    WebView mWebView;
    String mUrl;
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUrl stays null when there are no arguments or no KEY_URL entry, which skips all WebView
        // setup in onCreateView.
        if(getArguments() != null) {
            mUrl = getArguments().getString(KEY_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.os_webview_fragment, container, false);
        if(mUrl != null) {
            mWebView = (WebView) view.findViewById(R.id.web_view);

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            // A plain WebViewClient keeps link navigation inside this WebView instead of passing
            // it to another app.
            mWebView.setWebViewClient(new WebViewClient());
            mWebView.onResume();
            // resumeTimers acts on every WebView in the process, undoing the pauseTimers that an
            // earlier instance issued in onDestroyView.
            mWebView.resumeTimers();
            mWebView.loadUrl(mUrl);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This page has no scenario, upack or title, so all three return null.
     */
    @Override
    public String getScenario() {
        return null;
    }

    @Override
    public String getUpack() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public boolean onBackPress() {
        return true;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // mWebView is null when no URL was given. Otherwise it is paused, stopped, emptied and
        // destroyed in that order, and the field is cleared so the destroyed view is not used
        // again.
        if(mWebView != null) {
            mWebView.pauseTimers();
            mWebView.onPause();
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        if (getView() != null) {
            ((ViewGroup) getView()).removeAllViews();
        }

    }
}
