/*
 * Stand-in for the Weibo Android SDK, old v3 API (com.sina.weibo.sdk), which Maven Central does not serve. Only the
 * members the project calls; written from the project's callers (com.valnovio.talrizo.wbapi).
 *
 * By default no Weibo app is installed: registering and sending fail. A test that calls setAppInstalled(true) gets an
 * installed app that takes the request (the share's outcome then comes as the response Intent the test sends). A
 * response is read from the Intent extras EXTRA_ERR_CODE (required), EXTRA_ERR_MSG and EXTRA_TRANSACTION.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class WeiboShareSDK {
    public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    public static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    public static final String EXTRA_TRANSACTION = "_weibo_transaction";

    private static volatile boolean appInstalled;

    private WeiboShareSDK() {
    }

    /** For tests: whether a Weibo app is installed. */
    public static void setAppInstalled(boolean installed) {
        appInstalled = installed;
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return appInstalled;
            }

            @Override
            public boolean registerApp() {
                return appInstalled;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return appInstalled;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) return false;
                BaseResponse r = new BaseResponse();
                r.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                r.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
                r.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(r);
                return true;
            }
        };
    }
}
