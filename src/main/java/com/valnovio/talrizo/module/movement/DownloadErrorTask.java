/*
 * Runs on the UI thread after a movement download fails, putting the preview screen back to its
 * start button and hiding the download progress area.
 */
package com.valnovio.talrizo.module.movement;

import android.view.View;

class DownloadErrorTask implements Runnable {
    final StructedPreviewDownloadListener listener;
    DownloadErrorTask(StructedPreviewDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            listener.activity.startButton.setVisibility(View.VISIBLE);
            listener.activity.downloadContainer.setVisibility(View.GONE);
        } catch (Exception ex) {
        }

    }
}
