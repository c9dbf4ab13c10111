/*
 * Callback fired once after a logout has completed.
 */
package com.cmcm.osvideo.view;

public interface OnLogoutListener {
    void onLogout();
}
