package com.cmcm.osvideo.sdk.player.youtubeplayer;

final class BaseYoutubePlayer$OSPlayerJSCallBack$10
  implements Runnable
{
  private BaseYoutubePlayer$OSPlayerJSCallBack callBack;
  private String text;
  
  BaseYoutubePlayer$OSPlayerJSCallBack$10(BaseYoutubePlayer$OSPlayerJSCallBack owner, String source)
  {
    callBack = owner;
    text = source;
  }
  
  /**
   * The page source sent through showSource is only logged. Nothing else reads it.
   */
  public final void run()
  {
    callBack.player.logMessage(text);
  }
}
