package com.talrizo.core.thread;

import java.util.concurrent.Executor;

/**
 * BackgroundExecutor's worker pool as an Executor.
 */
public class ThreadPool {

    private static final Executor EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            BackgroundExecutor.runOnMultiThreadQueue(command);
        }
    };

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
