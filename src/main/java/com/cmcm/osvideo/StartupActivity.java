/*
 * Shows a full-screen portrait startup screen and starts video preloading. After a 1 s delay it
 * opens the main screen with a fade and finishes. onDestroy cancels the pending start, so leaving
 * early never launches the main screen.
 */
package com.cmcm.osvideo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.loader.VideoPreloader;
import com.cmcm.osvideo.sdk.utilities.FontUtils;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.view.StayTimeActivity;
import com.cmcm.videome.R;

public class StartupActivity extends StayTimeActivity {
	/**
	 * Kept so onDestroy can remove exactly this posted task.
	 */
	private Runnable delayedStartRunnable;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Hides the status and navigation bars; the sticky immersive flag keeps them hidden after
		// a swipe briefly reveals them.
		findViewById(R.id.root_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN);

		// set fonts for views
		FontUtils.applyFont((TextView) findViewById(R.id.text_slogan));
		FontUtils.applyFont((TextView) findViewById(R.id.text_app_name));

		delayedStartRunnable = new Runnable() {
			@Override public void run() {
				startActivity(new Intent(StartupActivity.this, OSVideoActivity.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				// Finishing here keeps back from the main screen from returning to this screen.
				finish();
			}
		};

		// start OSVideoActivity after 1 seconds
		ThreadUtils.post(ThreadUtils.THREAD_UI, delayedStartRunnable, 1000L);

		ScreenUtils.init(this);

		// Preloading starts while the 1 s delay runs.
		VideoPreloader.startPreload();
	}

	@Override protected void onDestroy() {
		// Removal must come before the field is cleared; otherwise the handler would be asked to
		// remove null and the task would still run.
		ThreadUtils.getHandler(ThreadUtils.THREAD_UI).removeCallbacks(delayedStartRunnable);
		delayedStartRunnable = null;
		super.onDestroy();
	}
}
