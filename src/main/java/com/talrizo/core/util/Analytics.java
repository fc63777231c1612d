package com.talrizo.core.util;

import com.talrizo.core.bean.RecommendBean;

/**
 * Event logging through EventLogger under the name (and method names) its callers use.
 */
public class Analytics extends EventLogger {

    public static void onEvent(String event) {
        logEvent(event);
    }

    public static void track(String event) {
        logEvent(event);
    }

    public static void logRecommendClick(RecommendBean recommend) {
        logRecommendClicked(recommend);
    }
}
