/*
 * One listener serves all eight fade animators of a SmallPanel and tells them apart by identity
 * against the panel's fields. A fade-in makes its view visible and enabled when it starts, so the
 * fade can be seen. A fade-out hides and disables its view only when it ends, so the view stays on
 * screen and clickable for the 500 ms of the fade.
 */
package com.cmcm.osvideo.sdk.player.panel;

import android.animation.Animator;

final class PanelAnimatorListener implements Animator.AnimatorListener {
    private SmallPanel panel;

    PanelAnimatorListener(SmallPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Do nothing.
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (animation == panel.fadeOutTopBar) {
            SmallPanel.setVisibleAndEnabled(panel.topBar, false);
        } else if (animation == panel.fadeOutControls) {
            SmallPanel.setVisibleAndEnabled(panel.controlLayout, false);
        } else if (animation == panel.fadeOutBackButton) {
            SmallPanel.setVisibleAndEnabled(panel.backButton, false);
        } else if (animation == panel.fadeOutProgress) {
            SmallPanel.setVisibleAndEnabled(panel.progressBar, false);
        } else if (animation == panel.fadeInBackButton) {
            SmallPanel.setVisibleAndEnabled(panel.backButton, true);
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        // Do nothing.
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (animation == panel.fadeInTopBar) {
            SmallPanel.setVisibleAndEnabled(panel.topBar, true);
        } else if (animation == panel.fadeInControls) {
            SmallPanel.setVisibleAndEnabled(panel.controlLayout, true);
            SmallPanel.setVisibleAndEnabled(panel.playPauseButton, true);
        } else if (animation == panel.fadeInBackButton) {
            // The back button is shown but disabled for the whole fade-in. onAnimationEnd enables
            // it, so onClick's isEnabled check ignores back taps during the first 500 ms.
            SmallPanel.setVisibleAndEnabled(panel.backButton, true);
            panel.backButton.setEnabled(false);
        } else if (animation == panel.fadeInProgress) {
            SmallPanel.setVisibleAndEnabled(panel.progressBar, true);
        } else if (animation == panel.fadeOutControls) {
            // Play/pause stops taking input as soon as the controls start fading out, not when the
            // fade ends.
            panel.playPauseButton.setEnabled(false);
        }
    }
}
