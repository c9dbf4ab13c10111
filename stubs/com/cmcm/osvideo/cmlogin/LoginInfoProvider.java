package com.cmcm.osvideo.cmlogin;

import android.content.SharedPreferences;

/**
 * Stand-in for the account sign-in service's login info, which this project cannot have. Reads
 * the login CmLoginControl keeps in SharedPreferences.
 */
public final class LoginInfoProvider {
    private final SharedPreferences prefs;

    LoginInfoProvider(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * The name given at login; the app uses it as the user id.
     */
    public String getNickname() {
        return prefs.getString(CmLoginControl.KEY_NICKNAME, null);
    }

    public String getRefreshToken() {
        return prefs.getString(CmLoginControl.KEY_TOKEN, null);
    }

    /**
     * Null: the stand-in keeps no picture.
     */
    public String getAvatarUrl() {
        return prefs.getString(CmLoginControl.KEY_AVATAR, null);
    }

    public String getEmail() {
        return prefs.getString(CmLoginControl.KEY_EMAIL, null);
    }
}
