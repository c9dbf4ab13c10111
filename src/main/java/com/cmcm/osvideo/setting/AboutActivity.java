/*
 * Shows the about screen: the app version, an underlined contact address, and links to the license
 * and privacy pages, all handled by one click method. Tapping the logo ten times opens a dialog of
 * debug actions that flip static flags in reporting and recommendation classes. The mail row
 * builds a mailto intent and shows a toast instead when no app can handle it.
 */
package com.cmcm.osvideo.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.osvideo.sdk.report.V3Reporter;
import com.cmcm.osvideo.sdk.fragments.RecommendFragment;
import com.cmcm.osvideo.sdk.userlog.kinfoc.InfocReporter;
import com.cmcm.osvideo.sdk.utilities.DeviceInfo;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.InstallTracker;
import com.cmcm.osvideo.view.StayTimeActivity;
import com.cmcm.videome.R;

/**
 * Registers itself as the click listener for every tappable view in onCreate, so each id set there
 * must have a case in onClick's switch.
 */
public class AboutActivity extends StayTimeActivity implements View.OnClickListener {

    /**
     * Counts logo taps since the console last opened; it is reset to zero when the console shows,
     * so each later opening needs ten new taps.
     */
    private int debugTapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.left_icon).setOnClickListener(this);
        findViewById(R.id.about_img).setOnClickListener(this);

        TextView version = (TextView) findViewById(R.id.version);
        String versionStr = getString(R.string.version) + " " + DeviceInfo.getAppVersion();
        version.setText(versionStr);

        ((TextView) findViewById(R.id.mail)).setText(getString(R.string.email) + ": ");
        TextView mailAddress = (TextView) findViewById(R.id.mail_address);
        SpannableString content = new SpannableString(getResources().getString(R.string.contact_email_address));
        // The underline spans the whole string, from index 0 to its length, with no span flags.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mailAddress.setText(content);
        // The whole mail row takes taps, not only the address text.
        findViewById(R.id.mail_item).setOnClickListener(this);
        findViewById(R.id.user_license_agreement).setOnClickListener(this);
        findViewById(R.id.privacy_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                applyBackTransition();
                break;
            case R.id.about_img: {
                // The debug console opens on the tenth tap
                if (debugTapCount < 9) {
                    debugTapCount++;
                    return;
                }
                debugTapCount = 0;
                // Read once when the dialog is built, so the item title and the toggle in case 5
                // both use this snapshot; the toggle sets the opposite of the state at build time.
                final boolean infocDebugOn = InfocReporter.getInstance().isDebugEnabled();
                String infocDebugItemTitle = infocDebugOn
                        ? "Infoc Debug On" : "Infoc Debug Off";
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("Aha, a debug console ^_^")
                        .setIcon(R.drawable.ic_launcher)
                        .setItems(new String[]{
                                "Revision: 5030",
                                "Channel: " + InstallTracker.getChannel(this),
                                "FATAL CRASH",
                                "Enable Log",
                                "Debug V3 Report",
                                infocDebugItemTitle,
                                "Debug Recommend",
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                    case 2:
                                        // Integer division by zero throws ArithmeticException on
                                        // the main thread, so this item crashes the app on
                                        // purpose.
                                        Logger2.logDebug("", "a:" + (10000000 / 0));
                                        break;
                                    case 3:
                                        // Only raises logging; no item in this dialog turns it
                                        // back down.
                                        Logger2.setLogLevel(1);
                                        break;
                                    case 4:
                                        // A static flag, so the change lasts for the whole process
                                        // and affects every use of the reporter, not just this
                                        // screen.
                                        V3Reporter.debugMode = !V3Reporter.debugMode;
                                        Toast.makeText(getApplicationContext(),
                                                "V3Report debug:" + V3Reporter.debugMode, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 5:
                                        InfocReporter.getInstance().setDebugEnabled(!infocDebugOn);
                                        break;
                                    case 6:
                                        RecommendFragment.sDebug = !RecommendFragment.sDebug;
                                        Toast.makeText(getApplicationContext(),
                                                "Recommend debug:" + RecommendFragment.sDebug, Toast.LENGTH_SHORT).show();
                                    default:
                                }
                            }
                        })
                        .create();
                // Taps outside the dialog don't close it; back or choosing an item does.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            }
            case R.id.privacy_agreement:
                // The boolean picks the page through the intent action: false gives privacy, true
                // gives the license.
                ShowLicenseActivity.start(false, this);
                applyForwardTransition();
                break;
            case R.id.user_license_agreement:
                ShowLicenseActivity.start(true, this);
                applyForwardTransition();
                break;
            case R.id.mail_item: {
                String title = getResources().getString(R.string.about_send_email_default_title);
                String[] mailAddress = new String[]{getResources().getString(R.string.contact_email_address)};
                // ACTION_SENDTO with mailto: data limits matches to apps that send mail; address
                // and subject travel as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("message/rfc822");
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, mailAddress);
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                // resolveActivity returns null when no installed activity matches, and
                // startActivity would then throw ActivityNotFoundException, so the user is asked
                // to set up an email account instead.
                if (intent.resolveActivity(getPackageManager())!=null){
                    startActivity(intent);
                }else {
                    Toast.makeText(this, R.string.about_hint_configure_email_account, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
