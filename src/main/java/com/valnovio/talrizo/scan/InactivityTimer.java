/*
 * Closes the activity after 300 seconds unless restart is called first. The constructor starts the
 * countdown, each restart cancels the pending finish and schedules a fresh one, and stop cancels
 * it and shuts the executor down.
 */
package com.valnovio.talrizo.scan;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class InactivityTimer {
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> pendingTask;
    private final Activity activity;

    public InactivityTimer(Activity activity) {
        // Daemon threads keep the timer from holding the process open.
        this.executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
        this.pendingTask = null;
        this.activity = activity;
        restart();
    }

    private void cancelPending() {
        if (this.pendingTask != null) {
            // Passing true interrupts the task if it is already running.
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
    }

    private static final class DaemonThreadFactory implements ThreadFactory {
        private DaemonThreadFactory() {
        }

        @Override // java.util.concurrent.ThreadFactory
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    }

    public void restart() {
        cancelPending();
        this.pendingTask = this.executor.schedule(new FinishOnDismissListener(this.activity), 300L, TimeUnit.SECONDS);
    }

    public void stop() {
        cancelPending();
        // After shutdown the executor rejects new tasks, so restart must not be called after stop.
        this.executor.shutdown();
    }
}
