package com.talrizo.core.util;

/**
 * TaskScheduler under the name some callers use; init() starts the timer.
 */
public class TimerUtil extends TaskScheduler {

    public static void init() {
        start();
    }
}
