package com.talrizo.core.thread;

/**
 * Queues work on the main thread through MainThreadUtil.
 */
public class UiThread {

    public static void post(Runnable runnable) {
        MainThreadUtil.post(runnable);
    }
}
