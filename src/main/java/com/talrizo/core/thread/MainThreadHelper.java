package com.talrizo.core.thread;

/**
 * Main-thread helpers under the names callers use; the work is done by MainThreadUtil.
 */
public class MainThreadHelper {

    /** Runs at once when already on the main thread, else queues it there. */
    public static void runOnMainThread(Runnable runnable) {
        MainThreadUtil.runOnUiThread(runnable);
    }

    /** Always queues on the main looper. */
    public static void post(Runnable runnable) {
        MainThreadUtil.post(runnable);
    }

    public static void postToMainThread(Runnable runnable) {
        MainThreadUtil.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MainThreadUtil.post(runnable, delayMillis);
    }

    public static void schedule(Runnable runnable, long delayMillis) {
        MainThreadUtil.post(runnable, delayMillis);
    }
}
