package com.cmcm.osvideo.cmlogin;

/**
 * Stand-in for the account sign-in service's logout callback, which this project cannot have.
 * Told once the login is gone.
 */
public interface LogoutCallback {
    void onLogoutFinished();
}
