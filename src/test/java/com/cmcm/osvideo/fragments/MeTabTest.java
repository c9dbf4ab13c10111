/*
 * Builds the main screen directly, with no launcher routing, and opens its Me tab. The first test
 * logs in from the tab through the login screen and checks the name and following count the tab
 * then shows, then logs out through the confirm dialog. The second test flips the auto-play switch
 * and follows the Facebook link to a browser. `run` advances the looper and real time together, so
 * work on the app's own threads gets time to finish between steps.
 */
package com.cmcm.osvideo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.cmlogin.CmLoginActivity;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.sdk.utilities.AutoPlaySettings;
import com.cmcm.osvideo.support.Backend;
import com.cmcm.osvideo.support.Ui;
import com.cmcm.videome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * The Me tab inside the main screen: login and logout, the auto-play switch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {

    /**
     * Each 50 ms step advances the looper and sleeps as long, so `run(2000)` makes 40 steps. A
     * value that is not a multiple of 50 is rounded up to the next one.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static OSVideoActivity openMeTab() throws Exception {
        // Starts the backend before the activity is built, so that the screen is already talking
        // to it.
        Backend.start();
        OSVideoActivity activity = Robolectric.buildActivity(OSVideoActivity.class).setup().get();
        Ui.tap(activity.findViewById(R.id.os_video_me));
        // Gives the tab half a second after the tap before the tests read it.
        run(500);
        return activity;
    }

    @Test
    public void loginFromMeThenLogout() throws Exception {
        OSVideoActivity activity = openMeTab();
        TextView name = (TextView) activity.findViewById(R.id.me_name);
        // With no one logged in, the name view shows the no-account text.
        assertEquals(activity.getString(R.string.me_info_no_account), name.getText().toString());

        // ann follows one publisher on the server; nothing is followed on this device
        new URL("http://video-api.example/api/pbfollow?userid=ann&publisher_id=pub_goals").openStream().close();
        Ui.tap(name);
        // Tapping the name starts the login screen for a result. Robolectric does not launch it,
        // so the test builds that activity from the same intent.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CmLoginActivity.class.getName(), prompt.getComponent().getClassName());
        CmLoginActivity login = Robolectric.buildActivity(CmLoginActivity.class, prompt).setup().get();
        // The form's child 0 is the name, child 1 the e-mail, and child 2 the button.
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("ann");
        ((EditText) form.getChildAt(1)).setText("ann@example.com");
        form.getChildAt(2).performClick();
        // Two seconds of looper and real time let the login finish before the tab is checked.
        run(2000);
        // Once logged in, the name view shows the e-mail.
        assertEquals("ann@example.com", name.getText().toString());
        // The count is 1 because of the follow recorded on the server for `ann` just above, even
        // though the device follows no one.
        assertEquals("1", ((TextView) activity.findViewById(R.id.me_following_count)).getText().toString());

        View root = activity.getWindow().getDecorView();
        // Draws the whole decor view into a bitmap the size of the window and writes it as a PNG
        // under `target/screens`.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screens/me-logged-in.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Ui.tap(activity.findViewById(R.id.me_log_out_layout));
        // The tap opens a confirm dialog; the test clicks that dialog's logout button.
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_logout).performClick();
        run(200);
        assertFalse(CmLoginControl.getInstance().isLoggedIn());
        // After the logout, the name falls back to the no-account text and a logout toast is
        // shown.
        assertEquals(activity.getString(R.string.me_info_no_account), name.getText().toString());
        assertEquals(activity.getString(R.string.logout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoPlaySwitchIsStored() throws Exception {
        // Stored before the screen opens, so the switch is set up from `true`.
        AutoPlaySettings.getInstance().setAutoPlay(true);
        OSVideoActivity activity = openMeTab();
        // the switch starts from the stored value, so one tap turns auto-play off
        Ui.tap(activity.findViewById(R.id.auto_play_img));
        assertFalse(AutoPlaySettings.getInstance().isAutoPlay());

        // without the Facebook app the page opens in a browser
        ComponentName browser = new ComponentName("org.browser", "org.browser.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // Registers a browser activity that handles https view intents, so the link has somewhere
        // to resolve.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        run(700);
        Ui.tap(activity.findViewById(R.id.facebook));
        // The started intent carries the page address as its data.
        assertEquals("https://www.facebook.com/examplepage",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
