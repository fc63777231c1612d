/*
 * Stand-in for the Weibo Android SDK, old v3 API (com.sina.weibo.sdk), which Maven Central does not serve. Only the
 * members the project calls; written from the project's callers (com.valnovio.talrizo.wbapi).
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
