/*
 * Callback registered with ConnectivityMonitor under a string key to hear of connectivity changes.
 */
package com.cmcm.osvideo.sdk.utilities;

import android.content.Context;

public interface ConnectivityListener {
  void onConnectivityChanged(Context context);
}
