package com.cmcm.osvideo.sdk.player.youtubeplayer;

final class BaseYoutubePlayer$OSPlayerJSCallBack$3
  implements Runnable
{
  private BaseYoutubePlayer$OSPlayerJSCallBack callBack;
  private int state;
  
  BaseYoutubePlayer$OSPlayerJSCallBack$3(BaseYoutubePlayer$OSPlayerJSCallBack owner, int newState)
  {
    callBack = owner;
    state = newState;
  }
  
  /**
   * Forwards the number from the page, not player.state. For example, the first playback after a
   * cue arrives here as 6.
   */
  public final void run()
  {
    callBack.player.logMessage("状态改变 = " + state);
    callBack.player.onStateChanged(state);
  }
}
