package com.cmcm.osvideo.sdk.player.youtubeplayer;

final class BaseYoutubePlayer$OSPlayerJSCallBack$2
  implements Runnable
{
  private BaseYoutubePlayer$OSPlayerJSCallBack callBack;
  private boolean mute;
  
  BaseYoutubePlayer$OSPlayerJSCallBack$2(BaseYoutubePlayer$OSPlayerJSCallBack owner, boolean isMute)
  {
    callBack = owner;
    mute = isMute;
  }
  
  public final void run()
  {
    // A muted player is reported to subclasses as error 201. When not muted, the value is only
    // logged.
    if (mute) {
      callBack.player.onErrorOccurred(201);
    }
    callBack.player.logMessage("isMute  ====== " + mute);
  }
}
