/*
 * Posted to the UI thread by setProgressAsync. It stores one progress value on the panel and shows
 * it, truncated to an int, on both bars and the current-time text.
 */
package com.cmcm.osvideo.sdk.player.panel;

import com.cmcm.osvideo.utilities.AppUtils;

final class ProgressTask implements Runnable {
    private SmallPanel panel;
    private float progress;

    ProgressTask(SmallPanel panel, float progress) {
        this.panel = panel;
        this.progress = progress;
    }

    @Override
    public final void run() {
        panel.currentProgress = progress;
        panel.seekBar.setProgress((int) progress);
        panel.progressBar.setProgress((int) progress);
        panel.currentTimeText.setText(AppUtils.formatDuration((int) progress));
    }
}
