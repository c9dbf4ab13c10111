/*
 * Works as a watchdog heartbeat: each time it runs it posts itself again after `heartbeatInterval`
 * and moves the watchdog's timeout forward by `timeoutDelay`. `timeoutTask` therefore only runs if
 * heartbeats stop arriving.
 */
package com.alterel.base.crash.util.logging;

final class HeartbeatTask
  implements Runnable
{
  private Watchdog watchdog;
  
  HeartbeatTask(Watchdog watchdog) {
	  this.watchdog = watchdog;
  }

  // Reschedules itself and pushes the pending timeout task back.
  @Override
  public final void run()
  {
    watchdog.heartbeatHandler.postDelayed(this, Watchdog.heartbeatInterval);
    // Removing the task before posting it again leaves at most one timeout pending.
    watchdog.timeoutHandler.removeCallbacks(watchdog.timeoutTask);
    watchdog.timeoutHandler.postDelayed(watchdog.timeoutTask, Watchdog.timeoutDelay);
  }
}
