/*
 * Offers three choices: rate the app, send a complaint, or close. Each choice reports a star-click
 * code ("1" rate, "2" complain, "3" close) and then dismisses the dialog. Rating opens this app's
 * store page only if an activity can handle that intent.
 */
package com.cmcm.osvideo.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cmcm.osvideo.feedback.activity.FeedBackActivity;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.view.SingletonDialog;
import com.cmcm.videome.R;

public final class RateUsDialog extends SingletonDialog implements View.OnClickListener {
    private Context context;

    public RateUsDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        this.context = context;
        setContentView(R.layout.rate_us_dialog);
        findViewById(R.id.close_dialog).setOnClickListener(this);
        findViewById(R.id.rate_us_button).setOnClickListener(this);
        findViewById(R.id.complain_button).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.rate_us_button:
                // The link is built from this app's own package name, so each build points at its
                // own listing.
                String url = "https://play.google.com/store/apps/details?id=" + this.context.getPackageName();
                if (!(context == null || url == null)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Limits the intent to one store package. If no activity resolves it, nothing
                    // starts, but the click is still reported and the dialog dismissed.
                    intent.setPackage("com.android.vending");
                    // The context may not be an activity, so the new-task flag lets the intent
                    // start from any context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                        context.startActivity(intent);
                    }
                }
                VideoStatsReporter.reportStarClick("1");
                dismiss();
                return;
            case R.id.complain_button:
                this.context.startActivity(new Intent(this.context, FeedBackActivity.class));
                ((StayTimeActivity) this.context).applyForwardTransition();
                VideoStatsReporter.reportStarClick("2");
                dismiss();
                return;
            case R.id.close_dialog:
                VideoStatsReporter.reportStarClick("3");
                dismiss();
                return;
            default:
                return;
        }
    }
}
