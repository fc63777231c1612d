/*
 * Listens to the download task of one movement, tied to its position in the list, and forwards
 * each event to the UI thread as a small Runnable that reads this listener's fields. Finished jobs
 * hand off to NextDownloadTask, errors to DownloadErrorTask and progress to ProgressUpdateTask.
 * Once the activity is finishing, each callback detaches the listener instead of touching the
 * screen.
 */
package com.valnovio.talrizo.module.movement;

import com.talrizo.core.business.download.DownloadInfo;
import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ViewUtil;

import java.util.List;

class StructedPreviewDownloadListener extends DownloadTask.EmptyDownloadListener {
    final StructedPreviewActivity activity;
    /**
     * index is the position in movements, total the list size and percentPerItem the integer share
     * of 100 each movement gets.
     */
    final int index;
    final int percentPerItem;
    final int total;
    final List movements;
    StructedPreviewDownloadListener(StructedPreviewActivity activity, int index, int percentPerItem, int total, List movements) {
        this.activity = activity;
        this.index = index;
        this.percentPerItem = percentPerItem;
        this.total = total;
        this.movements = movements;
    }

    @Override
    public void onDownloadJobFinished(DownloadTask task) {
        if (activity.isFinishing()) {
            task.removeListener(this);
            return;
        }
        MainThreadUtil.runOnUiThread(new NextDownloadTask(this));
    }

    @Override
    public void onDownloadJobError(DownloadTask task, DownloadItem item, int error) {
        if (activity.isFinishing()) {
            task.removeListener(this);
            return;
        }
        // The error message is shown right away while the button reset is posted to the UI thread.
        ViewUtil.showNetworkError(activity.getContext(), null);
        MainThreadUtil.runOnUiThread(new DownloadErrorTask(this));
    }

    @Override
    public void onDownloadJobProgressUpdate(DownloadTask task, DownloadItem item) {

        if (activity.isFinishing()) {
            task.removeListener(this);
            return;
        }
        DownloadInfo info = task.getInfo();

        MainThreadUtil.runOnUiThread(new ProgressUpdateTask(this, info, task, item));

    }

}
