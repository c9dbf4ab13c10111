/*
 * Class initialization here creates the Prefs singleton on first access.
 */
package com.cmcm.osvideo.sdk.userlog.infoc;

final class PrefsHolder {
    static final Prefs instance = new Prefs(Prefs.appContext);
}
