/*
 * Callbacks from a feedback image slot for taps and picture changes.
 */
package com.cmcm.osvideo.feedback.ui;

public interface FeedbackOperListener {
    void onAddClicked(int id);

    void onDeleteClicked(int id);

    void onImageRemoved();

    void onImageSelected();
}
