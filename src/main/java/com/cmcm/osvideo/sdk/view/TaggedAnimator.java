package com.cmcm.osvideo.sdk.view;

import android.animation.ValueAnimator;

/**
 * A ValueAnimator that carries a string tag and an index.
 */
final class TaggedAnimator	extends ValueAnimator
{
  public String tag;
  public int index;
  
  TaggedAnimator() {}
  
  TaggedAnimator(byte ignored)
  {
    this();
  }
}
