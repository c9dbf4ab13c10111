package com.cmcm.osvideo.sdk.player.youtubeplayer;

final class BaseYoutubePlayer$OSPlayerJSCallBack$6
  implements Runnable
{
  private BaseYoutubePlayer$OSPlayerJSCallBack callBack;
  private String extra;
  
  BaseYoutubePlayer$OSPlayerJSCallBack$6(BaseYoutubePlayer$OSPlayerJSCallBack owner, String msg)
  {
    callBack = owner;
    extra = msg;
  }
  
  /**
   * Extra messages from the page are logged and not passed on.
   */
  public final void run()
  {
    callBack.player.logMessage("extra = " + extra);
  }
}
