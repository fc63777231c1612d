package com.valnovio.talrizo.app;

import com.talrizo.core.thread.BackgroundExecutor;

/**
 * Runs work off the UI thread.
 */
public class TaskRunner {

    public static void run(Runnable runnable) {
        BackgroundExecutor.runOnMultiThreadQueue(runnable);
    }
}
