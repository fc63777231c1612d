package com.talrizo.core.util;

/**
 * Event logging through EventLogger under the name (and method names) its callers use.
 */
public class StatUtil extends EventLogger {

    public static void onEvent(String event) {
        logEvent(event);
    }
}
