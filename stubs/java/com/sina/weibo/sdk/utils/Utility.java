/*
 * Stand-in for the Weibo Android SDK, old v3 API (com.sina.weibo.sdk), which Maven Central does not serve. Only the
 * members the project calls; written from the project's callers (com.valnovio.talrizo.wbapi).
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
