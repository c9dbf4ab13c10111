package com.cmcm.osvideo.sdk.utilities;

import android.content.Context;
import android.content.IntentFilter;

import com.cmcm.osvideo.sdk.VideoSDKManager;

final class RegisterReceiverTask implements Runnable {

  private ConnectivityMonitor owner;

  RegisterReceiverTask(ConnectivityMonitor owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // Without an application context nothing is registered and receiver stays null, so a later
    // addListener posts another attempt. A task posted while an earlier one had not yet run finds
    // the receiver already set and registers nothing.
    Context context = VideoSDKManager.getApplication();
    if (context != null && owner.receiver == null) {
      owner.receiver = new NetworkChangeReceiver(owner);
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      filter.addAction("android.net.wifi.STATE_CHANGE");
      try {
        // The receiver is assigned before this call, so it stays set even if registration throws.
        context.registerReceiver(owner.receiver, filter);
      } catch (Exception e) {
      }
    }
  }
}
