/*
 * Slides a bottom bar in and out by animating its container's bottom margin between 0 (shown) and
 * minus the bottom tab height (hidden) over 300 ms. Each new request cancels any running animator
 * and starts from the current margin, so reversing mid-slide continues from where the bar is. The
 * end callback clears the animator field, which the guard in animateExpanded reads as nothing in
 * flight. Outside the host package the slide runs only when forced.
 */
package com.cmcm.osvideo.sdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.cmcm.videome.R;

public final class BottomBarController implements VideoDetailCallback
{
  ViewGroup container;
  private boolean enabled = true;
  /**
   * Travel distance in pixels, read from the tab height; the hidden margin is its negative.
   */
  int maxOffset;
  ViewGroup.MarginLayoutParams params;
  /**
   * Non-null only while a slide is running; the end callback sets it back to null.
   */
  ValueAnimator animator;
  
  public BottomBarController(ViewGroup container)
  {
    this.container = container;
    this.maxOffset = container.getResources().getDimensionPixelSize(R.dimen.bottom_tab_height);
    // Held and changed in place, so the container's layout params must be MarginLayoutParams.
    this.params = ((ViewGroup.MarginLayoutParams)container.getLayoutParams());
    // Animation runs by default only inside the host app; elsewhere it has to be forced
    if (!"com.cmcm.videome".equals(container.getContext().getPackageName())) {
      this.enabled = false;
    }
  }
  
  public final void setExpanded(boolean expanded)
  {
    animateExpanded(expanded, false);
  }
  
  /**
   * A list item opened the detail page: the bar follows expanded.
   */
  @Override
  public final void onDetailOpen(boolean expanded)
  {
    setExpanded(expanded);
  }
  
  public final void animateExpanded(boolean expanded, boolean force)
  {
    // Runs only when enabled or forced; an expand request is also skipped when the margin is
    // already 0 and no animator is running.
    if (((this.enabled) || (force)) && ((!expanded) || (getBottomMargin() != 0) || (this.animator != null)) && ((expanded) || (getBottomMargin() != this.maxOffset) || (this.animator != null)))
    {
      // Listeners are removed before cancel, so the old animator writes no last margin and its end
      // callback does not run.
      if (this.animator != null)
      {
        this.animator.removeAllUpdateListeners();
        this.animator.removeAllListeners();
        this.animator.cancel();
      }
      // Starts from the current margin; with a 150 px tab, collapsing from 0 animates 0 to -150.
      this.animator = ValueAnimator.ofInt(new int[] { getBottomMargin(), expanded ? 0 : -this.maxOffset });
      this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
      {
        @Override
        public final void onAnimationUpdate(ValueAnimator animation)
        {
          // Keep the margin between fully shown (0) and fully hidden (-maxOffset)
          int margin = ((Integer)animation.getAnimatedValue()).intValue();
          if (margin > 0) {
            margin = 0;
          } else if (margin < -BottomBarController.this.maxOffset) {
            margin = -BottomBarController.this.maxOffset;
          }
          BottomBarController.this.params.bottomMargin = margin;
          BottomBarController.this.container.requestLayout();
        }
      });
      this.animator.addListener(new AnimatorListenerAdapter()
      {
        @Override
        public final void onAnimationStart(Animator animation)
        {
          super.onAnimationStart(animation);
        }
        
        @Override
        public final void onAnimationEnd(Animator animation)
        {
          super.onAnimationEnd(animation);
          BottomBarController.this.animator = null;
        }
      });
      this.animator.setDuration(300L);
      this.animator.start();
    }
  }
  
  private int getBottomMargin()
  {
    return this.container == null ? 0 : this.params.bottomMargin;
  }
  
  public final void setContainerVisibility(int visibility)
  {
    this.container.setVisibility(visibility);
  }
}
