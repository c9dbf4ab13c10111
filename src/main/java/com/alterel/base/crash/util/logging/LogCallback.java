/*
 * Callback that receives an event name together with a time value.
 */
package com.alterel.base.crash.util.logging;

public interface LogCallback
{
  void onEvent(String event, long time);
}
