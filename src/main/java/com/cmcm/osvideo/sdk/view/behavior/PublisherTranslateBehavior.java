/*
 * Moves a publisher header as its app bar collapses. The avatar shrinks and fades, the subtitle
 * fades, and the title and button fade out of their centered places and then reappear docked in
 * the toolbar. onDependentViewChanged computes a collapse progress and a scroll offset and passes
 * both to applyProgress for each of the four views. When the title or button fade reaches zero,
 * applyProgress moves it to its docked layout and records the progress at that moment in
 * titleProgress or buttonProgress. Falling back below that recorded value restores the centered
 * layout. Near either end, onDependentViewChanged sets the fully docked or fully centered state
 * directly.
 */
package com.cmcm.osvideo.sdk.view.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.utilities.DensityUtils;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.videome.R;
import com.dd.CircularProgressButton;

public class PublisherTranslateBehavior	extends CoordinatorLayout.Behavior<View>
{
  private Toolbar toolbar;
  private TextView title;
  private CircularProgressButton button;
  private AsyncImageView avatar;
  private TextView subtitle;
  /**
   * Title width limits for the docked and centered layouts; 0 until first computed.
   */
  private int dockedMaxWidth;
  private int expandedMaxWidth;
  private int titleTopY;
  /**
   * Progress at which the title, and below it the button, switched to docked; each fade-in runs
   * from there to 1.
   */
  private float titleProgress = 0.0F;
  private float buttonProgress = 0.0F;
  /**
   * Docked x positions: the title 52 dp from the left, the button 101 dp in from the screen's
   * right edge.
   */
  private int titleStartX = DensityUtils.dpToPx(52.0F);
  private int buttonStartX = ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(101.0F);
  private int buttonOffsetY = DensityUtils.dpToPx(14.0F);
  
  public PublisherTranslateBehavior(Context context, AttributeSet attrs) {}
  
  @Override
  public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency)
  {
    return dependency instanceof AppBarLayout;
  }
  
  @Override
  public final boolean onDependentViewChanged(final CoordinatorLayout parent, View child, View dependency)
  {
    // A null title marks the first call; views are found and the pivots and docked title top are
    // set once.
    if (this.title == null)
    {
      this.toolbar = ((Toolbar)parent.findViewById(R.id.toolbar));
      this.title = ((TextView)parent.findViewById(R.id.toolbar_title));
      this.button = ((CircularProgressButton)parent.findViewById(R.id.publisher_follow_button));
      this.avatar = ((AsyncImageView)parent.findViewById(R.id.publisher_avatar));
      this.subtitle = ((TextView)parent.findViewById(R.id.publisher_follower_count));
      
      // Pivot at bottom center, so the avatar shrinks toward its lower edge.
      this.avatar.setPivotX(this.avatar.getWidth() / 2);
      this.avatar.setPivotY(this.avatar.getHeight());
      // Centers the title in the toolbar: toolbar 56 and title 24 give 16.
      this.titleTopY = ((this.toolbar.getHeight() - this.title.getHeight()) / 2);
    }
    // Collapse progress: 0 when expanded and 1 when fully collapsed
    float collapseRange = dependency.getHeight() - this.toolbar.getHeight();
    // With bar height 300, toolbar 56 and bottom 178: 1 - 122/244 = 0.5.
    float progress = 1.0F - (dependency.getBottom() - this.toolbar.getHeight()) / collapseRange;
    // The scroll offset: 0 when expanded, negative while collapsing.
    float offsetY = dependency.getBottom() - dependency.getHeight();
    applyProgress(this.title, offsetY, progress);
    applyProgress(this.avatar, offsetY, progress);
    applyProgress(this.subtitle, offsetY, progress);
    applyProgress(this.button, offsetY, progress);
    
    // Scale falls from 1 to 0 as progress goes from 0 to 1.
    this.avatar.setScaleX(1.0F - progress);
    this.avatar.setScaleY(1.0F - progress);
    // At the ends the final states are set outright, whichever fade thresholds earlier calls did
    // or did not cross.
    if (progress >= 0.99F)
    {
      CollapsingToolbarLayout.LayoutParams titleParams = (CollapsingToolbarLayout.LayoutParams)this.title.getLayoutParams();
      // Kept below 1, so (progress - titleProgress) / (1 - titleProgress) in applyProgress never
      // divides by zero; the button value is clamped the same way.
      this.titleProgress = Math.min(0.5553746F, this.titleProgress);
      if (titleParams.topMargin != 0)
      {
        titleParams.topMargin = 0;
        titleParams.gravity = Gravity.NO_GRAVITY;
        this.title.requestLayout();
      }
      this.title.setTranslationX(this.titleStartX);
      this.title.setTranslationY(this.titleTopY);
      this.title.setAlpha(1.0F);
      
      CollapsingToolbarLayout.LayoutParams buttonParams = (CollapsingToolbarLayout.LayoutParams)this.button.getLayoutParams();
      this.buttonProgress = Math.min(0.8876221F, this.buttonProgress);
      if (buttonParams.topMargin != 0)
      {
        buttonParams.topMargin = 0;
        buttonParams.gravity = Gravity.NO_GRAVITY;
        this.button.requestLayout();
      }
      this.button.setTranslationX(this.buttonStartX);
      this.button.setTranslationY(this.buttonOffsetY);
      this.button.setAlpha(1.0F);
      updateTitleMaxWidth(true);
    }
    else if (progress <= 0.01F)
    {
      this.avatar.setAlpha(1.0F);
      this.subtitle.setAlpha(1.0F);
      
      CollapsingToolbarLayout.LayoutParams titleParams = (CollapsingToolbarLayout.LayoutParams)this.title.getLayoutParams();
      // topMargin 0 means the docked layout is in place; only then is the centered layout
      // restored, so the layout is not requested again on every call.
      if (titleParams.topMargin == 0)
      {
        titleParams.topMargin = DensityUtils.dpToPx(128.0F);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.title.requestLayout();
      }
      this.title.setTranslationX(0.0F);
      this.title.setAlpha(1.0F);
      
      CollapsingToolbarLayout.LayoutParams buttonParams = (CollapsingToolbarLayout.LayoutParams)this.button.getLayoutParams();
      if (buttonParams.topMargin == 0)
      {
        buttonParams.topMargin = DensityUtils.dpToPx(183.5F);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.button.requestLayout();
      }
      this.button.setTranslationX(0.0F);
      this.button.setAlpha(1.0F);
      updateTitleMaxWidth(false);
    }
    return true;
  }
  
  private void updateTitleMaxWidth(boolean collapsed)
  {
    // Computed on the first call only; 0 means not yet computed.
    if (this.dockedMaxWidth == 0)
    {
      int screenWidth = this.title.getContext().getResources().getDisplayMetrics().widthPixels;
      // The docked width runs from the right edge of the toolbar's first ImageButton, or 0 if it
      // has none, to the button's docked x.
      this.dockedMaxWidth = (this.buttonStartX - (findToolbarButton() == null ? 0 : findToolbarButton().getRight()));
      this.expandedMaxWidth = (screenWidth - DensityUtils.dpToPx(32.0F));
    }
    this.title.setMaxWidth(collapsed ? this.dockedMaxWidth : this.expandedMaxWidth);
  }
  
  private View findToolbarButton()
  {
    // Returns the first ImageButton child, or null when the toolbar has none.
    for (int i = 0; i < this.toolbar.getChildCount(); i++)
    {
      if ((this.toolbar.getChildAt(i) instanceof ImageButton))
      {
        return this.toolbar.getChildAt(i);
      }
    }
    return null;
  }
  
  private void applyProgress(View view, float offsetY, float progress)
  {
    // Views that are gone or not yet measured are skipped; a zero height would divide by zero in
    // the alpha ratios below.
    if ((view.getVisibility() == View.GONE) || (view.getHeight() == 0)) {
      return;
    }
    view.setTranslationY(offsetY);
    CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams)view.getLayoutParams();
    float top = layoutParams.topMargin + offsetY;
    // Fading starts once a view's top, its margin plus the scroll offset, rises to 1.5 toolbar
    // heights.
    float fadeTop = this.toolbar.getHeight() * 1.5F;
    if (view == this.avatar) {
      // The avatar fades over two thirds of its height of scroll: height 90 and offset -30 give
      // (60-30)/60 = 0.5, and at -60 it is gone.
      view.setAlpha(Math.max(0.0F, (view.getHeight() / 1.5F + offsetY) / (view.getHeight() / 1.5F)));
    } else if (top <= fadeTop) {
      // Other views fade over twice their height: fadeTop 84, top 56 and height 40 give 1 - 28/80
      // = 0.65.
      float alpha = 1.0F - (fadeTop - top) / (view.getHeight() << 1);
      view.setAlpha(Math.max(0.0F, alpha));
      if (alpha <= 0.0F)
      {
        if (view == this.title)
        {
          // Switches to docked once, recording the current progress as the start of the fade-in.
          if (layoutParams.topMargin != 0)
          {
            this.titleProgress = progress;
            layoutParams.topMargin = 0;
            layoutParams.gravity = Gravity.NO_GRAVITY;
            this.title.requestLayout();
            updateTitleMaxWidth(true);
          }
          this.title.setTranslationX(this.titleStartX);
          this.title.setTranslationY(this.titleTopY);
          // If the switch happened at 0.6, progress 0.8 gives (0.8-0.6)/0.4 = 0.5.
          this.title.setAlpha((progress - this.titleProgress) / (1.0F - this.titleProgress));
        }
        else if (view == this.button)
        {
          if (layoutParams.topMargin != 0)
          {
            this.buttonProgress = progress;
            layoutParams.topMargin = 0;
            layoutParams.gravity = Gravity.NO_GRAVITY;
            this.button.requestLayout();
          }
          this.button.setTranslationX(this.buttonStartX);
          this.button.setTranslationY(this.buttonOffsetY);
          this.button.setAlpha((progress - this.buttonProgress) / (1.0F - this.buttonProgress));
        }
      }
      // Scrolling back below the recorded switch point restores the centered layout with its 128
      // dp top margin, once per switch.
      if ((progress < this.titleProgress) && (view == this.title))
      {
        if (layoutParams.topMargin == 0)
        {
          layoutParams.topMargin = DensityUtils.dpToPx(128.0F);
          layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
          this.title.requestLayout();
          this.title.setTranslationX(0.0F);
          updateTitleMaxWidth(false);
        }
      }
      else if ((progress < this.buttonProgress) && (view == this.button) && (layoutParams.topMargin == 0))
      {
        layoutParams.topMargin = DensityUtils.dpToPx(183.5F);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.button.requestLayout();
        this.button.setTranslationX(0.0F);
      }
    }
  }
}
