/*
 * Binder interface with one call, which records a user's button action.
 */
package com.cmcm.osvideo.userlog;

import android.os.IInterface;

public interface IUserBehaviorLogService extends IInterface {
    void logUserBehavior(boolean newButton, String buttonId, String[] params);
}
