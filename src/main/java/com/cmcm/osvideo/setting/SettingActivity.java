/*
 * Shows settings with an auto-play switch backed by AutoPlaySettings and rows that open the about
 * screen, the feedback screen or a rating dialog. onCreate loads the stored value and draws the
 * switch; each tap flips the local copy, redraws the image and writes the value back.
 */
package com.cmcm.osvideo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.osvideo.feedback.activity.FeedBackActivity;
import com.cmcm.osvideo.sdk.utilities.AutoPlaySettings;
import com.cmcm.osvideo.view.RateUsDialog;
import com.cmcm.osvideo.view.StayTimeActivity;
import com.cmcm.videome.R;

public class SettingActivity extends StayTimeActivity implements View.OnClickListener {
    /**
     * Read from AutoPlaySettings in onCreate, so the first tap flips the stored value.
     */
    private boolean autoPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        autoPlay = AutoPlaySettings.getInstance().isAutoPlay();
        ((ImageView) findViewById(R.id.auto_play_img)).setImageResource(autoPlay ? R.drawable.switcher_open : R.drawable.switcher_close);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.about_tags:
                startActivity(new Intent(this, AboutActivity.class));
                applyForwardTransition();
                break;
            case R.id.feed_back:
                startActivity(new Intent(this, FeedBackActivity.class));
                applyForwardTransition();
                break;
            case R.id.rate_us:
                // A new dialog is built on every tap and no reference to it is kept.
                RateUsDialog rateUsDialog = new RateUsDialog(this);
                rateUsDialog.show();
                break;
            case R.id.auto_play_img:
                // The image and the stored setting both follow the flipped field, so screen and
                // store agree as long as nothing else writes AutoPlaySettings while this screen is
                // open.
                autoPlay = !autoPlay;
                ((ImageView)v).setImageResource(autoPlay?R.drawable.switcher_open:R.drawable.switcher_close);
                AutoPlaySettings.getInstance().setAutoPlay(autoPlay);
                break;
            case R.id.left_icon:
                // The back transition is applied after finish, as on the other screens.
                finish();
                applyBackTransition();
                break;
            default:
                break;
        }
    }
}
