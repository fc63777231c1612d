/*
 * Runs runnables off the caller's thread on one of two fixed pools. One is a single worker that
 * takes tasks one at a time in submission order. The other has six threads that may run up to six
 * tasks at once in any order.
 */
package com.talrizo.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

    private static final ExecutorService singleThreadExecutor = Executors
            .newSingleThreadExecutor();
    private static final ExecutorService scheduledExecutor = Executors
            .newScheduledThreadPool(6);

    public static final void runOnDefaultQueue(final Runnable runnable) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from the task is caught and dropped, so the caller gets no report
                // of failure and later queued tasks still run.
                try {
                    runnable.run();
                } catch (Throwable e) {
                }
            }
        });
    }

    public static final void runOnMultiThreadQueue(final Runnable runnable) {
        scheduledExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                }
            }
        });
    }
}
