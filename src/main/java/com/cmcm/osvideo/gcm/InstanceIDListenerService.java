/*
 * Forwards each refreshed Firebase instance token to FCMRegistrar.registerToken, which caches the
 * token and reports it to the push server.
 */
package com.cmcm.osvideo.gcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIDListenerService extends FirebaseInstanceIdService {
    @Override
    public final void onTokenRefresh() {
        FCMRegistrar.registerToken(FirebaseInstanceId.getInstance().getToken());
    }
}
