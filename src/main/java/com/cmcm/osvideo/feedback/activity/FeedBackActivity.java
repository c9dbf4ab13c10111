package com.cmcm.osvideo.feedback.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cmcm.osvideo.feedback.ui.FeedbackLayout;
import com.cmcm.osvideo.view.StayTimeActivity;
import com.cmcm.videome.R;

/**
 * Hosts the feedback form and hands it the picked images, its saved state and its end.
 */
public class FeedBackActivity extends StayTimeActivity {
    private FeedbackLayout feedbackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent. setContentView supplies the layout params.
        feedbackLayout = (FeedbackLayout) getLayoutInflater().inflate(R.layout.activity_feedback, null);
        setContentView(feedbackLayout);
        // Null on a fresh start. restoreState gets it as is.
        feedbackLayout.restoreState(savedInstanceState);
    }

    /**
     * The request code is the image slot 0..2; a cancelled pick has no data and is ignored there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        feedbackLayout.onImageResult(requestCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Goes into the bundle that onCreate later passes to restoreState.
        feedbackLayout.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        feedbackLayout.release();
    }
}
