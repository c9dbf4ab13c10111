/*
 * Moves an album header as its app bar scrolls. The cover and its mask fade out, the summary rides
 * up with the bar and fades as it reaches the toolbar, and the title follows above the summary.
 * Once the title passes the toolbar it switches to a single-line style docked in the toolbar. The
 * first onDependentViewChanged call caches views and sizes, and registers a one-time layout
 * listener that re-measures the texts and reruns the same method. applyCollapsedStyle holds the
 * two title styles and runs on every pass, but restyles only when the style changes.
 */
package com.cmcm.osvideo.sdk.view.behavior;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.ToolbarManager;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.utilities.DensityUtils;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.videome.R;

public class AlbumTranslateBehavior extends CoordinatorLayout.Behavior<View> {
	private Toolbar toolbar;
	TextView title;
	TextView subtitle;
	private View coverView;
	private View coverMaskView;
	/**
	 * Each text fades over one of its own line heights as it nears the toolbar.
	 */
	private int titleLineHeight;
	private int subtitleLineHeight;
	int titleHeight;
	int subtitleHeight;
	private float subtitleGap = DensityUtils.dpToPx(12.5f);
	private float titleGap = DensityUtils.dpToPx(8.0f);
	/**
	 * Position below which a text counts as under the toolbar; read on the first call.
	 */
	private int toolbarBottom;
	/**
	 * Docked title position: a left inset, and the top that centers one line in the album toolbar
	 * height.
	 */
	private int titleStartOffset;
	private int titleTopOffset;

	public AlbumTranslateBehavior() {
	}

	public AlbumTranslateBehavior(Context context, AttributeSet attrs) {
	}

	@Override
	public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
		return dependency instanceof AppBarLayout;
	}

	@Override
	public final boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {
		// A null toolbar marks the first call; all cached views and sizes are filled here.
		if (this.toolbar == null) {
			if (VideoSDKManager.getInstance().getVideoItemType() == VideoSDKManager.VideoItemType.COMPACT) {
				parent.findViewById(R.id.compact_only_line).setVisibility(View.VISIBLE);
			} else if (VideoSDKManager.getInstance().getVideoItemType() == VideoSDKManager.VideoItemType.STANDARD) {
				parent.findViewById(R.id.standard_only_line).setVisibility(View.VISIBLE);
			}
			this.toolbar = ((Toolbar) parent.findViewById(R.id.toolbar));
			this.title = ((TextView) parent.findViewById(R.id.album_title));
			this.subtitle = ((TextView) parent.findViewById(R.id.album_summary));
			this.coverView = parent.findViewById(R.id.album_cover);
			this.coverMaskView = parent.findViewById(R.id.album_cover_mask);

			this.titleLineHeight = this.title.getLineHeight();
			this.subtitleLineHeight = this.subtitle.getLineHeight();
			this.titleHeight = this.title.getHeight();
			this.subtitleHeight = this.subtitle.getHeight();
			this.toolbarBottom = this.toolbar.getBottom();

			this.titleStartOffset = DensityUtils.dpToPx(36.0f);
			this.titleTopOffset = (parent.getContext().getResources().getDimensionPixelSize(R.dimen.album_toolbar_height) - this.titleLineHeight) / 2;
			// Re-measure once the texts are laid out, then recompute positions
			this.subtitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public final void onGlobalLayout() {
					AppUtils.removeOnGlobalLayoutListener(AlbumTranslateBehavior.this.subtitle, this);
					AlbumTranslateBehavior.this.titleHeight = AlbumTranslateBehavior.this.title.getHeight();
					AlbumTranslateBehavior.this.subtitleHeight = AlbumTranslateBehavior.this.subtitle.getHeight();
					AlbumTranslateBehavior.this.onDependentViewChanged(parent, child, dependency);
				}
			});
		}
		// expandedFraction is 1 when the bar is fully expanded and 0 when it has shrunk to the
		// toolbar height. With height 300, toolbar 56 and bottom 178: (178-56)/244 = 0.5.
		float collapseRange = (dependency.getHeight() - this.toolbar.getHeight());
		float expandedFraction = (dependency.getBottom() - this.toolbar.getHeight()) / collapseRange;
		this.coverView.setAlpha(expandedFraction);
		this.coverMaskView.setAlpha(expandedFraction);

		// 0 when the bar is fully out, negative by the distance scrolled.
		float scrollOffset = dependency.getBottom() - dependency.getHeight();
		// The summary sits subtitleGap above the bar's bottom edge and moves with it.
		this.subtitle.setTranslationY(scrollOffset + (dependency.getHeight() - this.subtitleHeight - this.subtitleGap));
		if (this.subtitle.getTranslationY() <= this.toolbarBottom + this.subtitleLineHeight)
			if (this.subtitle.getTranslationY() < this.toolbarBottom) {
				this.subtitle.setAlpha(0.0F);
			} else {
				this.subtitle.setAlpha((this.subtitle.getTranslationY() - this.toolbarBottom) / this.subtitleLineHeight);
			}
		else {
			this.subtitle.setAlpha(1.0F);
		}

		this.title.setTranslationX(0.0f);
		// The title stays titleGap above the summary until it crosses toolbarBottom.
		this.title.setTranslationY(this.subtitle.getTranslationY() - this.titleGap - this.titleHeight);
		if (this.title.getTranslationY() <= this.toolbarBottom + this.titleLineHeight)
			if (this.title.getTranslationY() < this.toolbarBottom) {
				applyCollapsedStyle(true);
				this.title.setAlpha(Math.min(1.0F, (this.toolbarBottom - this.title.getTranslationY()) / this.titleLineHeight));
				this.title.setTranslationX(this.titleStartOffset);
				this.title.setTranslationY(this.titleTopOffset);
			} else {
				applyCollapsedStyle(false);
				this.title.setAlpha((this.title.getTranslationY() - this.toolbarBottom) / this.titleLineHeight);
			}
		else {
			applyCollapsedStyle(false);
			this.title.setAlpha(1.0F);
		}
		return true;
	}

	/**
	 * maxLines marks the current style (1 docked, 2 expanded), so each branch rebuilds the text
	 * look only when switching.
	 */
	private void applyCollapsedStyle(boolean collapsed) {
		if (collapsed) {
			if (this.title.getMaxLines() != 1) {
				// Width leaves titleStartOffset free on both sides of the screen.
				this.title.getLayoutParams().width = (ScreenUtils.getScreenWidth() - (this.titleStartOffset << 1));
				this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
				this.title.setTextColor(-1291845632);
				this.title.setShadowLayer(0.0F, 0.0F, 0.0F, Color.TRANSPARENT);
				this.title.setSingleLine(true);
				this.title.setMaxLines(1);
				this.title.setTypeface(Typeface.DEFAULT);
				ToolbarManager.styleTitle(this.title);
				// Recomputed because the new text size changes the line height used for centering.
				this.titleTopOffset = ((this.title.getContext().getResources().getDimensionPixelSize(R.dimen.album_toolbar_height) - this.title.getLineHeight()) / 2);
				this.toolbar.setNavigationIcon(ToolbarManager.getNavigationIconRes(true));
			}
		} else if (this.title.getMaxLines() != 2) {
			this.title.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			// The dimension is in pixels, so it is applied in PX units, not SP.
			float textSize = this.title.getContext().getResources().getDimensionPixelSize(R.dimen.album_title_text_size);
			this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			this.title.setTextColor(Color.WHITE);
			this.title.setShadowLayer(DensityUtils.dpToPx(2.0F), 0.0F, DensityUtils.dpToPx(1.0F), Color.parseColor("#80000000"));
			this.title.setSingleLine(false);
			this.title.setMaxLines(2);
			this.title.setTypeface(Typeface.DEFAULT_BOLD);
			this.toolbar.setNavigationIcon(ToolbarManager.getNavigationIconRes(false));
		}
	}
}
