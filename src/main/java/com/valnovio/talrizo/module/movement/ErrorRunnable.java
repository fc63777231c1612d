/*
 * Restores the start button and hides the download container of the listener's activity, and
 * swallows any exception thrown while doing so.
 */
package com.valnovio.talrizo.module.movement;

import android.view.View;

class ErrorRunnable implements Runnable {

    final MovementsDownloadListener self;

    ErrorRunnable(MovementsDownloadListener self) {
        this.self = self;
    }

    @Override
    public void run() {
        try {
            self.activity.startButton.setVisibility(View.VISIBLE);
            self.activity.downloadContainer.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }
}
