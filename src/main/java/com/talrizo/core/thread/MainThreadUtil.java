/*
 * Runs runnables on the Android main thread through one shared Handler bound to the main looper. A
 * task runs at once or is queued, optionally with a delay. Null runnables are ignored and failures
 * are discarded.
 */
package com.talrizo.core.thread;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtil {
    private static final Handler mainHandler = new Handler(
            Looper.getMainLooper());

    static Handler getHandler() {
        return mainHandler;
    }

    /**
     * Always queues, even when called on the main thread, so the task runs after the current
     * message; a delay of 0 simply posts.
     */
    public static final void post(final Runnable runnable, long delayInMillis) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                try {
                    if (runnable != null)
                        runnable.run();
                } catch (Throwable e) {
                }
            }
        };
        getHandler().postDelayed(task, delayInMillis);
    }

    public static final void runOnUiThread(final Runnable runnable) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                // Catches only Exception, whereas post catches Throwable, so an Error thrown here
                // still propagates.
                try {
                    if (runnable != null)
                        runnable.run();
                } catch (Exception e) {
                }
            }
        };
        // On the main thread the task runs synchronously before this method returns; from any
        // other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getHandler().post(task);
        }

    }

    public static final void post(final Runnable runnable) {
        post(runnable, 0);
    }

    public static final void runOnUiThread(final Runnable runnable, long delayMillis) {
        // A delay of 0 or less may run the task immediately when called on the main thread; a
        // delay of 500 queues it with postDelayed for 500 ms.
        if (delayMillis <= 0) {
            runOnUiThread(runnable);
        } else {
            post(runnable, delayMillis);
        }
    }
}
