package com.cmcm.osvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cmcm.osvideo.cmlogin.CmLoginActivity;
import com.cmcm.osvideo.support.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app as the launcher starts it, with its backend stand-in, follows each
 * screen it opens, and saves a PNG of each under target/screens/. Run with
 * {@code mvn -B test -Dtest=Start}. On the stand-in login screen it types a name and an e-mail
 * and taps "Log in", as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Each pass opens the screen the previous one started. The loop ends only when a screen
        // starts nothing, so screens that keep starting each other would never let it end.
        for (int i = 1; intent != null; i++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // This runs real time as well as looper time, so work on the app's own threads can
            // finish and post back before the screenshot.
            run(3000);
            // A screen that finished during setup is only logged; no PNG is written for it.
            if (activity.isFinishing()) {
                System.out.println("screen " + i + ": " + activity.getClass().getName() + " (finished itself)");
            } else {
                // Files are numbered in the order screens opened, so they sort in that order and
                // two visits to one class don't overwrite each other.
                File png = new File(dir, i + "-" + activity.getClass().getSimpleName() + ".png");
                save(activity.getWindow().getDecorView(), png);
                System.out.println("screen " + i + ": " + activity.getClass().getName() + " -> " + png);
            }
            if (activity instanceof CmLoginActivity) {
                // The form is read by position: child 0 is the name, 1 the e-mail, 2 the button.
                // Reordering the login layout breaks this.
                ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                ((EditText) form.getChildAt(0)).setText("Demo");
                ((EditText) form.getChildAt(1)).setText("demo@example.com");
                form.getChildAt(2).performClick();
            }
            // Null once nothing further was started, which ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Lets the main looper run for the given time, in real and in looper time. */
    private static void run(long millis) throws InterruptedException {
        // The loop runs in 50 ms steps. For 3000 ms that is 60 steps, each idling the looper 50 ms
        // and then sleeping 50 ms, so about 3 s of wall time.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void save(View view, File file) throws Exception {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
    }
}
