/*
 * Stand-in for the Weibo Android SDK, old v3 API (com.sina.weibo.sdk), which Maven Central does not serve. Only the
 * members the project calls; written from the project's callers (com.valnovio.talrizo.wbapi).
 */
package com.sina.weibo.sdk.api.share;

/** The Weibo app's answer to a request: errCode 0 for success. */
public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
