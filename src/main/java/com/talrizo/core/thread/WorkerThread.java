package com.talrizo.core.thread;

/**
 * Background work through BackgroundExecutor under the names its callers use.
 */
public class WorkerThread {

    public static void execute(Runnable runnable) {
        BackgroundExecutor.runOnMultiThreadQueue(runnable);
    }
}
