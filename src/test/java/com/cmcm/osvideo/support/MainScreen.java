package com.cmcm.osvideo.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.cmlogin.CmLoginActivity;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.videome.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The main screen with the backend stand-in, for tests that go through it as a person would.
 */
public final class MainScreen {

    private static ActivityController<OSVideoActivity> controller;
    private static int requestsBefore;

    /** Starts the backend stand-in and the main screen, with the app's install-time permission. */
    public static OSVideoActivity open() {
        // Counts the requests logged before opening, so requests() reports only those made after
        // this point.
        requestsBefore = Backend.requests().size();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        controller = Robolectric.buildActivity(OSVideoActivity.class).setup();
        return controller.get();
    }

    /** The requests the backend stand-in got since the main screen opened that contain the text. */
    public static List<String> requests(String part) {
        List<String> found = new ArrayList<String>();
        // Copies first, because requests that arrive while the loop runs would change the list
        // under subList's view.
        List<String> all = new ArrayList<String>(Backend.requests());
        // Needs open() to have run. If the log holds fewer than requestsBefore entries, subList
        // throws.
        for (String request : all.subList(requestsBefore, all.size())) {
            if (request.contains(part)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Closes the main screen, which keeps itself in a static, so the next test starts without it. */
    public static void close() {
        // Runs pause, stop and destroy only while OSVideoActivity still reports an instance.
        // controller is cleared either way, so a second close() does nothing.
        if (controller != null && OSVideoActivity.getInstance() != null) {
            controller.pause().stop().destroy();
        }
        controller = null;
    }

    /**
     * Fills in the login screen the app has just asked for, then comes back to the main screen.
     */
    public static void logIn(String name) throws InterruptedException {
        // The app must have just started the login screen for a result. If nothing was started,
        // this is null and the line throws.
        Intent prompt = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(CmLoginActivity.class.getName(), prompt.getComponent().getClassName());
        CmLoginActivity login = Robolectric.buildActivity(CmLoginActivity.class, prompt).setup().get();
        // Relies on the form's order: name, e-mail, then the button, as the first three children.
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(name + "@example.com");
        form.getChildAt(2).performClick();
        run(1000);
        // Pause and resume, so the main screen goes through its resume steps as when the login
        // screen closes.
        controller.pause().resume();
        run(500);
    }

    /** Lets the main looper and the app's threads run for the given time. */
    public static void run(long millis) throws InterruptedException {
        // Steps of 50 ms, rounded up: run(120) runs three steps, 150 ms. Zero or less runs none.
        for (long t = 0; t < millis; t += 50) {
            // The looper's clock is fake, but the app's own threads run on real time, so each step
            // advances both.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Runs until the list holds at least the given number of items. */
    public static RecyclerView.Adapter<?> waitFor(RecyclerView list, int items) throws InterruptedException {
        // Gives up after 200 rounds of 50 ms, about 10 s. If the adapter is still null then, the
        // next line throws instead of failing the assertion.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() < items); i++) {
            run(50);
        }
        assertTrue(list.getAdapter().getItemCount() >= items);
        return list.getAdapter();
    }

    /** The first RecyclerView under the view. */
    public static RecyclerView listOf(View view) {
        // Depth first, in child order; null when the tree holds no list.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = listOf(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The list of the screen now shown (not a list in its header). */
    public static RecyclerView currentList() {
        View view = VideoSDKManager.getInstance().findCurrentFragment(false).getView();
        // Prefers the screen's own list, so a RecyclerView in the header is not found first.
        // Screens without one fall back to the whole view.
        View rows = view.findViewById(R.id.recyclerView);
        return listOf(rows != null ? rows : view);
    }

    /** The laid-out row of the list at this adapter position. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling lets the scroll lay out the row. A position that is not laid out gives no holder.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row at " + position, holder != null);
        return holder.itemView;
    }

    /** Scrolls the list to its end and drags there with a finger that ends still, asking for more. */
    public static void dragAtTheEnd(RecyclerView list) throws InterruptedException {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run(100);
        // Touches go to the list's parent, so a pull layout around the list sees the drag.
        View view = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Down at y 600, then ten moves 20 px up over 100 ms to 400, then a still move 900 ms
        // later, so the lift has no fling speed.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 600 - 20 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1001, MotionEvent.ACTION_UP, 100, 400, 0));
        run(1000);
    }

    /** Saves what the screen shows under target/screens/. */
    public static void save(OSVideoActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out first: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        new File("target/screens").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
