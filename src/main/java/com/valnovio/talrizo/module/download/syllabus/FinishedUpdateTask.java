/*
 * Runs on the UI thread when a day's download finishes. If the row's tag_9 still holds this job,
 * it redraws that row and then posts a DelayedRefreshTask that refreshes the whole list 500 ms
 * later. A row rebound to another job gets neither step.
 */
package com.valnovio.talrizo.module.download.syllabus;

import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.R;

class FinishedUpdateTask implements Runnable {
    final DayJobListener listener;
    final DownloadTask job;

    FinishedUpdateTask(DayJobListener listener, DownloadTask job) {
        this.listener = listener;
        this.job = job;
    }

    @Override
    public void run() {
        if (listener.holder.itemView.getTag(R.id.tag_9) != job) {
            return;
        }
        listener.adapter.updateDownloadInfo(listener.holder, listener.day);
        MainThreadUtil.runOnUiThread(new DelayedRefreshTask(this), 500L);
    }
}
