/*
 * Background task that unregisters the monitor's receiver and clears the field so a later
 * addListener registers again; without an application context nothing changes.
 */
package com.cmcm.osvideo.sdk.utilities;

import android.content.Context;

import com.cmcm.osvideo.sdk.VideoSDKManager;

final class UnregisterReceiverTask implements Runnable {

  private ConnectivityMonitor owner;

  UnregisterReceiverTask(ConnectivityMonitor owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    Context context = VideoSDKManager.getApplication();
    if (context != null) {
      try {
        context.unregisterReceiver(owner.receiver);
      } catch (Exception e) {
      } finally {
        owner.receiver = null;
      }
    }
  }
}
