/*
 * Runs on the UI thread after a download error. It redraws the row only if the row's tag_9 still
 * holds this job, so rows rebound to another day are skipped.
 */
package com.valnovio.talrizo.module.download.syllabus;

import com.talrizo.core.business.download.DownloadTask;
import com.valnovio.talrizo.R;

class ErrorUpdateTask implements Runnable {
    final DayJobListener listener;
    final DownloadTask job;

    ErrorUpdateTask(DayJobListener listener, DownloadTask job) {
        this.listener = listener;
        this.job = job;
    }

    @Override
    public void run() {
        if (listener.holder.itemView.getTag(R.id.tag_9) != job) {
            return;
        }
        listener.adapter.updateDownloadInfo(listener.holder, listener.day);
    }
}
