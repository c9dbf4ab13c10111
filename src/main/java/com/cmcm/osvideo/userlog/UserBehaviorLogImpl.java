/*
 * Serves incoming binder calls by passing each button action straight to UserLog.onClick with the
 * same arguments.
 */
package com.cmcm.osvideo.userlog;

import com.cmcm.osvideo.sdk.userlog.UserLog;

public final class UserBehaviorLogImpl extends UserBehaviorLogStub {

    @Override
    public void logUserBehavior(final boolean newButton, final String buttonId, final String[] params) {
        UserLog.onClick(newButton, buttonId, params);
    }
}
