package com.talrizo.core.util;

/**
 * Event logging through EventLogger under the name (and method names) its callers use.
 */
public class EventStats extends EventLogger {

    public static void log(String event) {
        logEvent(event);
    }

    public static void onEvent(String event) {
        logEvent(event);
    }

    public static void trackEvent(String event) {
        logEvent(event);
    }
}
