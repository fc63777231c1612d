package com.talrizo.core.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared timer thread for the app's periodic and delayed tasks.
 */
public class TaskScheduler {

    private static Timer timer;

    /** Starts the timer thread; schedule starts it too when needed. */
    public static synchronized void start() {
        if (timer == null) {
            timer = new Timer("TaskScheduler", true);
        }
    }

    public static synchronized void schedule(TimerTask task, long delay) {
        start();
        timer.schedule(task, Math.max(0, delay));
    }

    public static synchronized void schedule(TimerTask task, long delay, long period) {
        start();
        timer.schedule(task, Math.max(0, delay), period);
    }
}
