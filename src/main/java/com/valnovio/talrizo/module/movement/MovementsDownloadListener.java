/*
 * Listens to a DownloadTask for a StructedPlanPreviewActivity and turns its error, finish and
 * progress events into ErrorRunnable, FinishRunnable and ProgressRunnable on the UI thread, each
 * built with this listener. Every callback first checks whether the activity is finishing; if it
 * is, the listener removes itself from the task and drops the event.
 */
package com.valnovio.talrizo.module.movement;

import com.talrizo.core.business.download.DownloadInfo;
import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ViewUtil;

import java.util.List;

class MovementsDownloadListener extends DownloadTask.EmptyDownloadListener {


    final StructedPlanPreviewActivity activity;
    final List movements;
    final int index;
    final int total ;
    final int stepPercent;

    MovementsDownloadListener(StructedPlanPreviewActivity activity, int index, int stepPercent,int total,List movements) {
        this.activity = activity;
        this.index = index;
        this.stepPercent=stepPercent;
        this.total = total;
        this.movements = movements;
    }

    @Override
    public void onDownloadJobError(final DownloadTask task, DownloadItem downloadItem, int errorCode) {
        if (activity.isFinishing()) {
            task.removeListener(this);
            return;
        }
        // The network error is shown from the calling thread, before the UI-thread work is posted.
        ViewUtil.showNetworkError(activity.getContext(), null);
        MainThreadUtil.runOnUiThread(new ErrorRunnable(this));
    }

    @Override
    public void onDownloadJobFinished(DownloadTask task) {
        if (activity.isFinishing()) {
            task.removeListener(this);
            return;
        }
        MainThreadUtil.runOnUiThread(new FinishRunnable(this));
    }

    @Override
    public void onDownloadJobProgressUpdate(final DownloadTask task, DownloadItem downloadItem) {
        if (activity.isFinishing()) {
            task.removeListener(this);
            return;
        }
        // The task's DownloadInfo is read here, on the calling thread, and passed to
        // ProgressRunnable with the task and the item.
        final DownloadInfo info = task.getInfo();

        Runnable r = new ProgressRunnable(this,info, task, downloadItem);
        MainThreadUtil.runOnUiThread(r);
    }
}
