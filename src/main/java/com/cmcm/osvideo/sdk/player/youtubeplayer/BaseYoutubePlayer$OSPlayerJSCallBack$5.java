package com.cmcm.osvideo.sdk.player.youtubeplayer;

final class BaseYoutubePlayer$OSPlayerJSCallBack$5
  implements Runnable
{
  private BaseYoutubePlayer$OSPlayerJSCallBack callBack;
  
  BaseYoutubePlayer$OSPlayerJSCallBack$5(BaseYoutubePlayer$OSPlayerJSCallBack owner)
  {
    callBack = owner;
  }
  
  /**
   * errorType is read when this runs, so a later onPlayerError that lands first decides what is
   * reported.
   */
  public final void run()
  {
    callBack.player.logMessage("errortype = " + callBack.player.errorType.error);
    callBack.player.onErrorOccurred(callBack.player.errorType.error);
  }
}
