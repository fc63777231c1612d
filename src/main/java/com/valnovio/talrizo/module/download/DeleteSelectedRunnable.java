/*
 * Deletes every download checked in the list's multi-choice mode. It gathers them into one list,
 * removes them with a single DownloadManager call, reloads the activity's data and closes the
 * action mode.
 */
package com.valnovio.talrizo.module.download;

import android.util.SparseBooleanArray;

import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;

class DeleteSelectedRunnable implements Runnable {
    final ActionConfirmListener outer;

    DeleteSelectedRunnable(ActionConfirmListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Positions missing from the sparse array read as false, so only checked rows are
        // collected; with 4 rows and rows 1 and 3 checked, result holds items 1 and 3.
        SparseBooleanArray checked = this.outer.outer.listView.getCheckedItemPositions();
        List<DownloadItem> result = new ArrayList<>();
        for (int i = 0; i < this.outer.outer.listView.getAdapter().getCount(); i++) {
            if (checked.get(i)) {
                result.add((DownloadItem) this.outer.outer.listView.getItemAtPosition(i));
            }
        }
        // The refresh comes after deleteAll so the reloaded list leaves out the removed items;
        // finish then ends the contextual action bar.
        DownloadManager.getInstance().deleteAll(result);
        this.outer.outer.activity.refreshData();
        this.outer.mode.finish();
    }
}
