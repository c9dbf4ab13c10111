/*
 * Bound service that returns a new UserBehaviorLogImpl binder from onBind, through which a client
 * logs button actions.
 */
package com.cmcm.osvideo.userlog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UserBehaviorLogService extends Service {

    public UserBehaviorLogService() {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return new UserBehaviorLogImpl();
    }
}
