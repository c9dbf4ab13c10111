package com.cmcm.osvideo.sdk.player.youtubeplayer;

final class BaseYoutubePlayer$OSPlayerJSCallBack$9
  implements Runnable
{
  private BaseYoutubePlayer$OSPlayerJSCallBack callBack;
  private float loadedFraction;
  
  BaseYoutubePlayer$OSPlayerJSCallBack$9(BaseYoutubePlayer$OSPlayerJSCallBack owner, float fraction)
  {
    callBack = owner;
    loadedFraction = fraction;
  }
  
  public final void run() {}
}
