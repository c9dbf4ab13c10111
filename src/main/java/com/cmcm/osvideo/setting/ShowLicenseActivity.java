/*
 * Displays either the license agreement or the privacy policy in a WebView, chosen by the intent
 * action that start sets. https links stay inside the WebView; any other scheme is handed to the
 * system as a view intent and is dropped without notice when nothing handles it.
 */
package com.cmcm.osvideo.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cmcm.osvideo.view.StayTimeActivity;
import com.cmcm.videome.R;

public class ShowLicenseActivity extends StayTimeActivity {

    /**
     * These action strings are the only link between start and onCreate; an intent with any other
     * action, or none, gets the privacy title and page.
     */
    private static String licenseAction = "license";
    private static String privacyAction = "privacy";

    /**
     * Package-private and called from AboutActivity, which applies its own forward transition
     * after this returns.
     */
    static void start(boolean isLicense, Activity activity){
        Intent intent = new Intent(activity, ShowLicenseActivity.class);
        intent.setAction(isLicense ? licenseAction : privacyAction);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_license);

        Intent intent = getIntent();
        String action = intent.getAction();
        findViewById(R.id.left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
                applyBackTransition();
            }
        });
        ((TextView)findViewById(R.id.title)).setText(licenseAction.equals(action) ? R.string.agreement : R.string.privacy);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(licenseAction.equals(action) ? "https://www.app-vendor.example/protocol/app/eula.html" : "https://www.app-vendor.example/protocol/app/privacy.html");
        // Set after loadUrl, but it still decides every link the user follows from the loaded
        // page.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // The scheme is compared ignoring case, so "HTTPS" links also stay here, while
                // plain http is sent to the system.
                if ("https".equalsIgnoreCase(uri.getScheme())) {
                    view.loadUrl(url);
                    return true;
                }
                // A missing handler is caught and ignored, and true is returned in both cases so
                // the WebView never loads a non-https URL itself.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }
        });
    }
}
