package com.cmcm.osvideo.sdk.utilities;

import com.cmcm.osvideo.sdk.VideoSDKManager;

public final class ClickThrottle {
  /**
   * Shared by both methods and moved only on accepted taps, so the 600 ms window runs from the
   * last accepted tap.
   */
  private static long lastActionTime = 0;
  private final static long DELTA = 600;

  /**
   * if user tap fast, this method return true.
   *
   * @return true if user tap fast
   */
  public static boolean isRapidTap() {
    long currentTime = System.currentTimeMillis();
    long delta = currentTime - lastActionTime;
    // A zero or negative delta, as from a clock set back, counts as not rapid and restarts the
    // window.
    boolean isRapidTap = delta < DELTA && delta > 0;
    if (!isRapidTap) {
      lastActionTime = currentTime;
    }
    return isRapidTap;
  }

  // Same as isRapidTap, but always false while the SDK has no application context
  public static boolean isRapidTapWhenReady() {
    boolean isRapidTap = false;
    if (VideoSDKManager.getApplication() != null) {
      long currentTime = System.currentTimeMillis();
      long delta = currentTime - lastActionTime;
      isRapidTap = delta < DELTA && delta > 0;
      if (!isRapidTap) {
        lastActionTime = currentTime;
      }
    }
    return isRapidTap;
  }
}
