/*
 * Launch entry point that configures AppsFlyerLib tracking, then routes to one of three screens
 * and finishes itself. On the very first launch without a login, it opens the login screen.
 * Otherwise the first pass within an application instance goes to the startup screen, and later
 * passes go straight to the main screen.
 */
package com.cmcm.osvideo;

import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.cmcm.osvideo.cmlogin.CmLoginActivity;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.sdk.utilities.DeviceInfo;
import com.cmcm.osvideo.sdk.utilities.LauncherPrefs;
import com.cmcm.osvideo.view.StayTimeActivity;
import com.facebook.FacebookSdk;

public class SplashActivity extends StayTimeActivity {
	/**
	 * Static, so it survives this activity. Example: within one process, the first splash shows
	 * the startup screen and sets this field; a later splash finds it equal and opens the main
	 * screen directly.
	 */
	private static OApplication lastApplication;
    private String appsFlyerKey = "YOUR_APPSFLYER_DEV_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Automatic Android ID and IMEI collection is turned off; the DeviceInfo values are passed
        // in explicitly instead.
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setDebugLog(false);
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceInfo.getAid());
        AppsFlyerLib.getInstance().setImeiData(DeviceInfo.getImei(getApplicationContext()));
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), appsFlyerKey);
		ResourceHelper.patchListener();
		boolean firstLaunch = false;
		if (LauncherPrefs.getInstance().isFirstLauncher()) {
			// Marked done before firstRun, so the login check runs only on the first launch even
			// if login is abandoned.
			LauncherPrefs.getInstance().markFirstLauncherDone();
			firstLaunch = firstRun();
		}

		if (!firstLaunch) {
			if(lastApplication != OApplication.getInstance()) {
				Intent startupIntent = new Intent(this, StartupActivity.class);
				startActivity(startupIntent);
				firstLaunch = true;
			}
		}

		if (!firstLaunch) {
			Intent intent = new Intent(this, OSVideoActivity.class);
			startActivity(intent);
		}
        // Recorded on every route, including the login one, so the next splash in this process
        // skips the startup screen.
        lastApplication = OApplication.getInstance();
		finish();

	}

	/**
	 * run only when app is first startup; returns whether it started the login screen
	 */
	private boolean firstRun() {
		// The Facebook SDK is initialized before the login check.
		FacebookSdk.sdkInitialize(OApplication.getInstance());
		CmLoginControl loginControl = CmLoginControl.getInstance();
		if (!loginControl.isLoggedIn()) {
			// start login
			Intent intent = new Intent(this, CmLoginActivity.class);
			startActivity(intent);
			return true;
		}
		return false;
	}
}
