package com.cmcm.osvideo.sdk.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered by ConnectivityMonitor; each network change is passed to every listener it holds.
 */
final class NetworkChangeReceiver extends BroadcastReceiver {

    private ConnectivityMonitor owner;

    NetworkChangeReceiver(ConnectivityMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A copy, so listeners may add or remove listeners while being called.
        List<ConnectivityListener> all = new ArrayList<>();
        synchronized (owner.listeners) {
            for (List<ConnectivityListener> list : owner.listeners.values()) {
                all.addAll(list);
            }
        }
        for (ConnectivityListener listener : all) {
            listener.onConnectivityChanged(context);
        }
    }
}
