package com.cmcm.osvideo.sdk.player.youtubeplayer;

final class BaseYoutubePlayer$OSPlayerJSCallBack$8
  implements Runnable
{
  private BaseYoutubePlayer$OSPlayerJSCallBack callBack;
  private float playTime;
  
  BaseYoutubePlayer$OSPlayerJSCallBack$8(BaseYoutubePlayer$OSPlayerJSCallBack owner, float time)
  {
    callBack = owner;
    playTime = time;
  }
  
  /**
   * Unlike the other callbacks, play time is forwarded without writing a log line.
   */
  public final void run()
  {
    callBack.player.onPlayTimeChanged(playTime);
  }
}
