package com.cmcm.osvideo.sdk.view;

/**
 * Told by VideoDetailController when a video starts in its player and when the detail page closes.
 */
public abstract interface DetailPlayerCallback
{
  public abstract void onPlayStarted(String contentId);
  
  public abstract void onDetailClosing();
  
  public abstract void onDetailClosed();
}
