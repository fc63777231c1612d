/*
 * Moves the sequential video download chain forward on the UI thread: when the movement just
 * finished was the last one, training starts, otherwise the next index is downloaded.
 */
package com.valnovio.talrizo.module.movement;

class NextDownloadTask implements Runnable{
    final StructedPreviewDownloadListener listener;
    NextDownloadTask(StructedPreviewDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        int i = listener.index;
        if (i == listener.total - 1) {
            listener.activity.startTraining();
        } else {
            listener.activity.startDownload(listener.movements, i + 1);
        }
    }
}
