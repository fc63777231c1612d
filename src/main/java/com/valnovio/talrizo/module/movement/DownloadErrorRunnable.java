/*
 * Runs on the UI thread to end a failed video download: unless the detail activity is finishing,
 * it hides the progress bar and shows the network-error message.
 */
package com.valnovio.talrizo.module.movement;

import android.view.View;

import com.talrizo.core.util.ViewUtil;

class DownloadErrorRunnable implements Runnable {
    DownloadListener2 listener;

    DownloadErrorRunnable(DownloadListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.loader.activity.isFinishing()) {
            return;
        }
        listener.loader.activity.progressBar.setVisibility(View.GONE);
        ViewUtil.showNetworkError(listener.loader.activity.getContext(), null);
    }
}
