/*
 * Keeps a process-wide singleton of connectivity listeners grouped by string key, and ties a
 * broadcast receiver's lifetime to them. Adding a listener while no receiver exists posts a
 * registration task to the background thread, and removing the last listener or calling reset
 * posts an unregistration task. Those tasks set and clear the receiver field on that thread. reset
 * also drops the singleton, so the next getInstance builds a fresh monitor.
 */
package com.cmcm.osvideo.sdk.utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConnectivityMonitor {

  /**
   * Package-private so the register and unregister tasks can set and clear it.
   */
  NetworkChangeReceiver receiver = null;

  private static ConnectivityMonitor instance = null;

  final Map<String, List<ConnectivityListener>> listeners = new HashMap<>();

  private ConnectivityMonitor() {
  }

  public synchronized static ConnectivityMonitor getInstance() {
    if (instance == null) {
      instance = new ConnectivityMonitor();
    }
    return instance;
  }

  private void unregisterNetworkReceiver() {
    // Posted even while receiver is still null: a register task posted earlier runs first on the
    // same thread, and this unregisters what it registered.
    ThreadUtils.post(ThreadUtils.THREAD_BACKGROUND, new UnregisterReceiverTask(this));
  }

  public int reset() {
    unregisterNetworkReceiver();
    listeners.clear();
    instance = null;
    return 0;
  }

  public void addListener(String key, ConnectivityListener listener) {
    if (receiver == null) {
      ThreadUtils.post(ThreadUtils.THREAD_BACKGROUND, new RegisterReceiverTask(this));
    }
    synchronized (listeners) {
      List<ConnectivityListener> lists = listeners.get(key);
      if (lists == null) {
        lists = new ArrayList<>();
      }
      // Adding the same listener twice stores it twice, and each removeListener call removes one
      // occurrence.
      lists.add(listener);
      listeners.put(key, lists);
    }
  }

  public void removeListener(String key, ConnectivityListener listener) {
    synchronized (listeners) {
      List<ConnectivityListener> lists = listeners.get(key);
      if (lists != null) {
        lists.remove(listener);
        if (lists.isEmpty()) {
          listeners.remove(key);
        } else {
          listeners.put(key, lists);
        }
        // The receiver is released once no key has listeners left.
        if (listeners.isEmpty()) {
          unregisterNetworkReceiver();
        }
      }
    }
  }
}
