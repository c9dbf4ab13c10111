package com.cmcm.osvideo.sdk.view;

import android.animation.ValueAnimator;

/**
 * A ValueAnimator that carries a string tag and a start position.
 */
final class TaggedAnimator	extends ValueAnimator
{
  public String tag;
  public int startY;
  
  TaggedAnimator() {}
}
