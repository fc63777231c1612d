package com.talrizo.core.thread;

/**
 * Background work through BackgroundExecutor under the names its callers use.
 */
public class BackgroundRunner {

    public static void post(Runnable runnable) {
        BackgroundExecutor.runOnMultiThreadQueue(runnable);
    }
}
