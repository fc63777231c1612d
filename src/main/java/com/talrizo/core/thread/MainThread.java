package com.talrizo.core.thread;

/**
 * Main-thread helpers under the names callers use; the work is done by MainThreadUtil.
 */
public class MainThread {

    /** Always queues on the main looper. */
    public static void post(Runnable runnable) {
        MainThreadUtil.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MainThreadUtil.post(runnable, delayMillis);
    }

    public static void postOnUiThread(Runnable runnable) {
        MainThreadUtil.post(runnable);
    }

    public static void postToMainThread(Runnable runnable) {
        MainThreadUtil.post(runnable);
    }

    /** Runs at once when already on the main thread, else queues it there. */
    public static void runOnUiThread(Runnable runnable) {
        MainThreadUtil.runOnUiThread(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        MainThreadUtil.runOnUiThread(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        MainThreadUtil.runOnUiThread(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        MainThreadUtil.runOnUiThread(runnable);
    }
}
