/*
 * Lazily created singleton over PreferenceStore that holds several one-time "first" flags plus a
 * stored login info string. Each flag reads true until its matching mark method writes false, so
 * callers check and then mark to run something once per install.
 */
package com.cmcm.osvideo.sdk.utilities;

public final class LauncherPrefs {

  private static LauncherPrefs instance;

  private final PreferenceStore prefs;

  public static final String KEY_CM_LOGIN_INFO = "key_cm_login_info";

  private LauncherPrefs() {
    prefs = PreferenceStore.getInstance();
  }

  public synchronized static LauncherPrefs getInstance() {
    if (instance == null) {
      instance = new LauncherPrefs();
    }
    return instance;
  }

  public boolean isFirstLauncherReport() {
    // Reads true when the flag has never been written.
    return prefs.getDefaultFlag("first_launcher_report", true);
  }

  public void markFirstLauncherReportDone() {
    prefs.setDefaultFlag("first_launcher_report", false);
  }

  public boolean isFirstLauncher() {
    return prefs.getDefaultFlag("first_launcher", true);
  }

  public void markFirstLauncherDone() {
    prefs.setDefaultFlag("first_launcher", false);
  }

  public void setLoginInfo(String loginInfo) {
    prefs.putString("default",KEY_CM_LOGIN_INFO, loginInfo, false);
  }

  public String getLoginInfo() {
    // Returns null when no login info was ever saved.
    return prefs.getString("default", KEY_CM_LOGIN_INFO, null);
  }

  public boolean isFirstAutoRefresh() {
    return prefs.getDefaultFlag("first_auto_refresh", true);
  }

  public void markFirstAutoRefreshDone() {
    prefs.setDefaultFlag("first_auto_refresh", false);
  }

  public boolean isFirstTapToRefresh() {
    return prefs.getDefaultFlag("first_tap_to_refresh", true);
  }

  public void markFirstTapToRefreshDone() {
    prefs.setDefaultFlag("first_tap_to_refresh", false);
  }
}
