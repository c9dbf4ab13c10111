package com.cmcm.osvideo.sdk.player.youtubeplayer;

final class BaseYoutubePlayer$OSPlayerJSCallBack$7
  implements Runnable
{
  private BaseYoutubePlayer$OSPlayerJSCallBack callBack;
  private float duration;
  
  BaseYoutubePlayer$OSPlayerJSCallBack$7(BaseYoutubePlayer$OSPlayerJSCallBack owner, float receivedDuration)
  {
    callBack = owner;
    duration = receivedDuration;
  }
  
  /**
   * The duration is passed on unchanged, in whatever unit the page sent it.
   */
  public final void run()
  {
    callBack.player.logMessage("duration = " + duration);
    callBack.player.onDurationReceived(duration);
  }
}
