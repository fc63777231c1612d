/*
 * Runs on the UI thread for a throttled progress event. It redraws the row only while the row's
 * tag_9 still matches this job, so recycled rows skip the redraw.
 */
package com.valnovio.talrizo.module.download.syllabus;

import com.talrizo.core.business.download.DownloadTask;
import com.valnovio.talrizo.R;

class ProgressUpdateTask implements Runnable {
    final DayJobListener listener;
    final DownloadTask job;

    ProgressUpdateTask(DayJobListener listener, DownloadTask job) {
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
