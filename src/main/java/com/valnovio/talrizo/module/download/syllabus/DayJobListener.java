/*
 * Receives download-task callbacks for one syllabus-day row and posts cancel, error, finish and
 * throttled progress events to the UI thread as Runnables that redraw the row through the adapter.
 * Each callback first checks the adapter's owning activity. If that activity is null or finishing,
 * the listener removes itself from the job instead of posting work. The start callback does only
 * that check.
 */
package com.valnovio.talrizo.module.download.syllabus;

import android.app.Activity;

import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.business.syllabus.SyllabusPlanDay;
import com.talrizo.core.thread.MainThreadUtil;

class DayJobListener implements DownloadTask.DownloadListener2 {
    /**
     * Wall-clock time in ms of the last progress redraw posted. It starts at 0, so the first
     * progress event always posts.
     */
    long lastUpdateTime;
    final DownloadSyllabusActivity.SyllabusDayAdapter adapter;
    final SyllabusPlanDay day;
    final DownloadSyllabusActivity.DayViewHolder holder;

    DayJobListener(DownloadSyllabusActivity.SyllabusDayAdapter adapter, DownloadSyllabusActivity.DayViewHolder holder, SyllabusPlanDay day) {
        this.adapter = adapter;
        this.holder = holder;
        this.day = day;
    }

    @Override
    public void onDownloadJobCancel(DownloadTask job) {
        Activity a = this.adapter.owner.getActivity();
        // Unregistering here means the job stops calling back into a row whose screen is gone,
        // instead of queueing redraws for it.
        if (a == null || a.isFinishing()) {
            job.removeListener(this);
        } else {
            MainThreadUtil.runOnUiThread(new CancelUpdateTask(this, job));
        }
    }

    @Override
    public void onDownloadJobError(DownloadTask job, DownloadItem item, int code) {
        Activity a = this.adapter.owner.getActivity();
        if (a == null || a.isFinishing()) {
            job.removeListener(this);
        } else {
            MainThreadUtil.runOnUiThread(new ErrorUpdateTask(this, job));
        }
    }

    @Override
    public void onDownloadJobFinished(DownloadTask job) {
        Activity a = this.adapter.owner.getActivity();
        if (a == null || a.isFinishing()) {
            job.removeListener(this);
        } else {
            MainThreadUtil.runOnUiThread(new FinishedUpdateTask(this, job));
        }
    }

    @Override
    public void onDownloadJobProgressUpdate(DownloadTask job, DownloadItem item) {
        Activity a = this.adapter.owner.getActivity();
        if (a == null || a.isFinishing()) {
            job.removeListener(this);
            return;
        }
        // refresh the row at most once every 300 ms
        long now = System.currentTimeMillis();
        // With lastUpdateTime at 1000, an event at 1120 is dropped and one at 1310 is posted,
        // which makes 1310 the new reference point.
        if (now - this.lastUpdateTime >= 300) {
            this.lastUpdateTime = now;
            MainThreadUtil.runOnUiThread(new ProgressUpdateTask(this, job));
        }
    }

    @Override
    public void onDownloadJobStart(DownloadTask job) {
        Activity a = this.adapter.owner.getActivity();
        if (a == null || a.isFinishing()) {
            job.removeListener(this);
        }
    }
}
