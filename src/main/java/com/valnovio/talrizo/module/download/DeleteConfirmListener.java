/*
 * Deletes one download after it is picked from the long-press list dialog. It looks up the pressed
 * row's item, has DownloadManager delete it, then asks the activity to reload the list.
 */
package com.valnovio.talrizo.module.download;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.util.EventLogger;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DownloadLongClickListener outer;
    final AdapterView view;
    /**
     * The row index is captured at long-press time and is only read again when a dialog entry is
     * tapped.
     */
    final int position;

    DeleteConfirmListener(DownloadLongClickListener outer, AdapterView view, int position) {
        this.outer = outer;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 is the only entry in the list that DownloadLongClickListener shows, so any other
        // index does nothing.
        if (which == 0) {
            EventLogger.logEvent("0__251_101");
            DownloadItem download = (DownloadItem) this.view.getItemAtPosition(this.position);
            DownloadManager.getInstance().delete(download);
            // Reloading after the delete makes the adapter drop the removed row; refreshData posts
            // that work to the UI thread.
            this.outer.activity.refreshData();
        }
    }
}
