/*
 * Runs on the UI thread after a download finishes: unless the detail activity is finishing, it
 * hides the progress bar and plays the downloaded file.
 */
package com.valnovio.talrizo.module.movement;

import android.view.View;

class DownloadSuccessRunnable implements Runnable {
    DownloadListener2 listener;

    DownloadSuccessRunnable(DownloadListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.loader.activity.isFinishing()) {
            return;
        }
        listener.loader.activity.progressBar.setVisibility(View.GONE);
        listener.loader.activity.playVideo(listener.file);
    }
}
