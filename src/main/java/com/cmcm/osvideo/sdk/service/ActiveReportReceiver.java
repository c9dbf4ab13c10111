/*
 * Forwards each broadcast it receives to OSService. The broadcast's action and any extras are
 * copied onto an explicit intent for that service, which is then started, so OSService does all
 * handling of the action.
 */
package com.cmcm.osvideo.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.osvideo.sdk.utilities.Logger2;

public class ActiveReportReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.logDebug("ActiveReportReceiver", "action:%s", intent.getAction());
        Intent serviceIntent = new Intent(intent.getAction());
        serviceIntent.setClass(context, OSService.class);
        Bundle extra = intent.getExtras();
        if (extra != null) {
            serviceIntent.putExtras(extra);
        }
        context.startService(serviceIntent);
    }
}
