package com.cmcm.osvideo.sdk.view;

/**
 * Receives the outcome of an action that can fail, be retried or be cancelled.
 */
public abstract interface ActionCallback
{
  public abstract void onFailure(String message);
  
  public abstract void onRetry();
  
  public abstract void onCancel();
}
