package com.cmcm.osvideo.sdk.player.youtubeplayer;

final class BaseYoutubePlayer$OSPlayerJSCallBack$4
  implements Runnable
{
  private BaseYoutubePlayer$OSPlayerJSCallBack callBack;
  private String quality;
  
  BaseYoutubePlayer$OSPlayerJSCallBack$4(BaseYoutubePlayer$OSPlayerJSCallBack owner, String qualityName)
  {
    callBack = owner;
    quality = qualityName;
  }
  
  /**
   * Quality changes are only logged. No subclass callback is called for them.
   */
  public final void run()
  {
    callBack.player.logMessage("清晰度改变" + quality);
  }
}
