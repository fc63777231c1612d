/*
 * Stand-in for the Weibo Android SDK, old v3 API (com.sina.weibo.sdk), which Maven Central does not serve. Only the
 * members the project calls; written from the project's callers (com.valnovio.talrizo.wbapi).
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    final String appKey;
    final String redirectUrl;
    final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
