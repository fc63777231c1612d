/*
 * Reloads the download list on the UI thread. It swaps the adapter's items for DownloadManager's
 * current downloads, notifies the list, and toggles the empty-state view based on the new count.
 */
package com.valnovio.talrizo.module.download;

import android.view.View;

import com.talrizo.core.business.download.DownloadManager;
import com.valnovio.talrizo.R;

class RefreshDownloadsRunnable implements Runnable {
    final DownloadActivity activity;

    RefreshDownloadsRunnable(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Items are replaced outright rather than merged, so notifyDataSetChanged must follow for
        // the list to redraw.
        this.activity.adapter.items = DownloadManager.getInstance().getDownloads();
        this.activity.adapter.notifyDataSetChanged();
        // hide the empty-state view (GONE) when there are downloads, otherwise show it
        this.activity.findViewById(R.id.no_result).setVisibility(this.activity.adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }
}
