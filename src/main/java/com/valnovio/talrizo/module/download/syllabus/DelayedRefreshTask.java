/*
 * Refreshes the whole day list on the UI thread. FinishedUpdateTask posts it with a 500 ms delay
 * after it redraws the finished row.
 */
package com.valnovio.talrizo.module.download.syllabus;

class DelayedRefreshTask implements Runnable {
    final FinishedUpdateTask finishedTask;

    DelayedRefreshTask(FinishedUpdateTask finishedTask) {
        this.finishedTask = finishedTask;
    }

    @Override
    public void run() {
        this.finishedTask.listener.adapter.refreshOnUiThread();
    }
}
