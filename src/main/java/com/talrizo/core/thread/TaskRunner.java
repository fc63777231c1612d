package com.talrizo.core.thread;

/**
 * Delayed main-thread work through MainThreadUtil.
 */
public class TaskRunner {

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MainThreadUtil.post(runnable, delayMillis);
    }
}
