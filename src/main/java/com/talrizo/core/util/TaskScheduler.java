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
        try {
            timer.schedule(task, Math.max(0, delay));
        } catch (IllegalStateException e) {
            restartIfDead();
            timer.schedule(task, Math.max(0, delay));
        }
    }

    public static synchronized void schedule(TimerTask task, long delay, long period) {
        start();
        try {
            timer.schedule(task, Math.max(0, delay), period);
        } catch (IllegalStateException e) {
            restartIfDead();
            timer.schedule(task, Math.max(0, delay), period);
        }
    }

    /** Replaces the timer if its thread no longer accepts tasks. */
    private static void restartIfDead() {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
        } catch (IllegalStateException e) {
            timer = new Timer("TaskScheduler", true);
        }
    }
}
