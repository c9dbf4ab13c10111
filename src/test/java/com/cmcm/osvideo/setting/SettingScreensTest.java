/*
 * Robolectric tests for the settings, about, rate-us and feedback screens, each activity built
 * directly with Robolectric.buildActivity. They click views and check stored settings, started
 * intents, dialogs, toasts and the reports the Backend received. savePng renders an activity's
 * window to a PNG under target/screens and is package-private for reuse. Tests that need the
 * network call Backend.start first, and the feedback tests bind LocalService by hand through
 * ShadowApplication.
 */
package com.cmcm.osvideo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.osvideo.feedback.activity.FeedBackActivity;
import com.cmcm.osvideo.feedback.util.LocalService;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.AutoPlaySettings;
import com.cmcm.osvideo.sdk.utilities.LauncherPrefs;
import com.cmcm.osvideo.support.AppThreads;
import com.cmcm.osvideo.support.Backend;
import com.cmcm.videome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Settings, about, rate us and the feedback form, as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingScreensTest {

    static void savePng(Activity activity, String name) throws Exception {
        // Idling the main looper first lets pending layout and posted work finish; the bitmap
        // takes the decor view's size, and Bitmap.createBitmap throws if that size is zero.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void settingsAutoPlayStartsFromTheStoredValue() throws Exception {
        // The stored value is set to true first so the toggle starts on; the two clicks then flip
        // it off and on again.
        AutoPlaySettings.getInstance().setAutoPlay(true);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        savePng(activity, "settings");
        ImageView toggle = (ImageView) activity.findViewById(R.id.auto_play_img);
        toggle.performClick();
        assertFalse(AutoPlaySettings.getInstance().isAutoPlay());
        toggle.performClick();
        assertTrue(AutoPlaySettings.getInstance().isAutoPlay());

        activity.findViewById(R.id.about_tags).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.left_icon).performClick();
        // The left icon finishes the settings screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutConsoleMailRowAndLicenceRows() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // the debug console opens on the tenth tap on the logo
        for (int tap = 1; tap <= 10; tap++) {
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            activity.findViewById(R.id.about_img).performClick();
        }
        assertEquals(7, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        // No app handles mailto yet, so nothing starts and a toast asks the user to set up a mail
        // account.
        activity.findViewById(R.id.mail_item).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.about_hint_configure_email_account), ShadowToast.getTextOfLatestToast());

        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A fake compose activity with a SENDTO mailto filter gives the mail row an app to resolve
        // to.
        ComponentName mail = new ComponentName("org.mail", "org.mail.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        activity.findViewById(R.id.mail_item).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:", sent.getDataString());
        assertEquals(activity.getString(R.string.contact_email_address), sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.findViewById(R.id.privacy_agreement).performClick();
        assertEquals("privacy", shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.user_license_agreement).performClick();
        Intent license = shadowOf(activity).getNextStartedActivity();
        // The licence intent is fed to ShowLicenseActivity to check the page it would show: its
        // title and the URL its WebView loaded.
        ShowLicenseActivity page = Robolectric.buildActivity(ShowLicenseActivity.class, license).setup().get();
        assertEquals(activity.getString(R.string.agreement), ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("https://www.app-vendor.example/protocol/app/eula.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void rateUsButtonsEachReport() throws Exception {
        Backend.start();
        LauncherPrefs.getInstance().markFirstLauncherReportDone();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A store activity handling https VIEW intents lets the rate button's intent resolve to
        // that package.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);

        // The dialog is opened three times and left by a different button each time: rate,
        // complain, close.
        activity.findViewById(R.id.rate_us).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rate_us_button).performClick();
        assertFalse(dialog.isShowing());
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", rate.getPackage());
        // The store link ends with the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), rate.getDataString());

        activity.findViewById(R.id.rate_us).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.complain_button).performClick();
        assertEquals(FeedBackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rate_us).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.close_dialog).performClick();
        // Closing the dialog starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        UserLog.flushReports();
        // Reports are flushed and app threads waited on so every click's report is in the Backend
        // before checking.
        AppThreads.waitFor(3);
        String reports = Backend.reports().toString();
        for (int star = 1; star <= 3; star++) {
            // Each button reports its own position, 1 to 3; the trailing newline keeps
            // "position=1" from matching a longer number.
            assertTrue(reports, reports.contains("table=videogb_star_click&position=" + star + "\n"));
        }
    }

    @Test
    public void feedbackCanBeSentAgainAfterTheUploadTimesOut() {
        // The Backend is not started here, so the upload gets no answer.
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_des)).setText("The video stops");
        ((EditText) activity.findViewById(R.id.edit_connect)).setText("ann@example.com");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.setComponentNameAndServiceForBindService(new ComponentName(activity, LocalService.class),
                Robolectric.buildService(LocalService.class).create().get().onBind(null));
        // Snapshot of bound connections before the commit; equal after the timeout means the
        // upload's connection was released.
        List<ServiceConnection> bound = new ArrayList<ServiceConnection>(app.getBoundServiceConnections());
        View commit = activity.findViewById(R.id.btn_commit);
        commit.performClick();
        // Commit stays disabled while the upload is pending.
        assertFalse(commit.isEnabled());
        // no answer comes
        shadowOf(Looper.getMainLooper()).idleFor(39, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(commit.isEnabled());
        assertEquals(bound, app.getBoundServiceConnections());
    }

    @Test
    public void feedbackNeedsADescriptionAndUploadsTheForm() throws Exception {
        Backend.start();
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        savePng(activity, "feedback");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Cleared so getNextStartedService sees only services started by the commit clicks below.
        app.clearStartedServices();
        activity.findViewById(R.id.btn_commit).performClick();
        // With no description, the commit shows an alert and starts no service.
        assertEquals(activity.getString(R.string.feedback_no_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(app.getNextStartedService());

        // an image for the first slot, picked as the gallery would hand it back
        File picked = new File(activity.getCacheDir(), "picked.png");
        FileOutputStream png = new FileOutputStream(picked);
        // A 900 by 700 PNG in the cache dir plays the picked gallery image.
        Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        ((View) activity.findViewById(R.id.feed_add_0)).findViewById(R.id.add_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        // The picked file's Uri is returned as the result; filling the first slot reveals the
        // second.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feed_add_1).getVisibility());

        ((EditText) activity.findViewById(R.id.edit_des)).setText("The video stops");
        ((EditText) activity.findViewById(R.id.edit_connect)).setText("ann@example.com");
        // This instance is kept so onStartCommand can be called on it by hand with the intent the
        // commit started.
        LocalService service = Robolectric.buildService(LocalService.class).create().get();
        app.setComponentNameAndServiceForBindService(new ComponentName(activity, LocalService.class),
                service.onBind(null));
        activity.findViewById(R.id.btn_commit).performClick();
        Intent upload = app.getNextStartedService();
        assertEquals("com.alterel.service.ACTION_UPLOAD_FEEDBACK_AND_LOGS", upload.getAction());
        shadowOf(Looper.getMainLooper()).idle();
        // The first report after this index is the one the upload sends.
        int before = Backend.reports().size();
        service.onStartCommand(upload, 0, 1);
        // Up to 1000 rounds of a 20 ms real sleep plus a looper idle, stopping once the activity
        // finishes after the upload.
        for (int wait = 0; wait < 1000 && !activity.isFinishing(); wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        String report = Backend.reports().get(before);
        assertTrue(report, report.startsWith("feedback.example/report\n"));
        // Multipart form fields: each part's header, a blank CRLF line, then the value and CRLF.
        assertTrue(report, report.contains("name=\"content\"\r\n\r\nThe video stops\r\n"));
        assertTrue(report, report.contains("name=\"im_account\"\r\n\r\nann@example.com\r\n"));
        assertTrue(report, report.contains("name=\"image_num\"\r\n\r\n1\r\n"));
        // The picked PNG is sent under the part name image_0 with the file name image_0.jpg.
        assertTrue(report, report.contains("name=\"image_0\"; filename=\"image_0.jpg\""));
    }
}
