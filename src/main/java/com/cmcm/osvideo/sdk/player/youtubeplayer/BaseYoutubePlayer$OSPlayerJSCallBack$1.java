package com.cmcm.osvideo.sdk.player.youtubeplayer;

final class BaseYoutubePlayer$OSPlayerJSCallBack$1
  implements Runnable
{
  private BaseYoutubePlayer$OSPlayerJSCallBack callBack;
  
  BaseYoutubePlayer$OSPlayerJSCallBack$1(BaseYoutubePlayer$OSPlayerJSCallBack owner)
  {
    callBack = owner;
  }
  
  /**
   * Logs the ready event and then calls onReady on the player.
   */
  public final void run()
  {
    callBack.player.logMessage("准备");
    callBack.player.handleFirstPlay();
  }
}
