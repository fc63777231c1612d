/*
 * Stand-in for the Weibo Android SDK, old v3 API (com.sina.weibo.sdk), which Maven Central does not serve. Only the
 * members the project calls; written from the project's callers (com.valnovio.talrizo.wbapi).
 *
 * There is no Weibo app or web login: authorize waits until a test completes it (completeAuthorize: the listener
 * gets uid, access_token, refresh_token and expires_in) or cancels it; a new authorize cancels a waiting one.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private static WeiboAuthListener pending;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        WeiboAuthListener waiting;
        synchronized (SsoHandler.class) {
            waiting = pending;
            pending = listener;
        }
        if (waiting != null) waiting.onCancel();
    }

    /** Results of the Weibo app; without it there are none to handle. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /** For tests: ends the waiting authorization as this Weibo user. */
    public static void completeAuthorize(String uid, String accessToken, String refreshToken, long expiresInSeconds) {
        WeiboAuthListener l = take();
        if (l == null) return;
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", accessToken);
        values.putString("refresh_token", refreshToken);
        values.putString("expires_in", String.valueOf(expiresInSeconds));
        l.onComplete(values);
    }

    /** For tests: cancels the waiting authorization. */
    public static void cancelAuthorize() {
        WeiboAuthListener l = take();
        if (l != null) l.onCancel();
    }

    private static synchronized WeiboAuthListener take() {
        WeiboAuthListener l = pending;
        pending = null;
        return l;
    }
}
