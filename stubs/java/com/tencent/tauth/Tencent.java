/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), which Maven Central does not serve. Only the
 * members the project calls; written from the project's caller (com.valnovio.talrizo.qq.QqLogin).
 *
 * There is no QQ app or server. login waits until a test completes it (completeLogin: the listener gets the
 * access_token / expires_in / openid JSON, and UserInfo then answers with the profile given) or cancels it; a new
 * login cancels a waiting one. handleResultData reads the same JSON from the Intent extra RESULT_EXTRA (onCancel
 * without it). By default no QQ app is installed: SSO is unsupported and sharing answers onError. A test that calls
 * setAppInstalled(true) gets SSO supported and shares that wait for completeShare() or cancelShare().
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    public static final String RESULT_EXTRA = "key_response";

    private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();
    private static IUiListener pendingLogin;
    private static Tencent pendingInstance;
    private static boolean appInstalled;
    private static IUiListener pendingShare;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent t = instances.get(appId);
        if (t == null) {
            t = new Tencent(appId);
            instances.put(appId, t);
        }
        return t;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        String response = data != null ? data.getStringExtra(RESULT_EXTRA) : null;
        if (response == null) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", e.getMessage()));
        }
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public boolean isSupportSSOLogin(Activity activity) {
        synchronized (Tencent.class) {
            return appInstalled;
        }
    }

    /** For tests: whether a QQ app is installed. */
    public static synchronized void setAppInstalled(boolean installed) {
        appInstalled = installed;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        IUiListener waiting;
        synchronized (Tencent.class) {
            waiting = pendingLogin;
            pendingLogin = listener;
            pendingInstance = this;
        }
        if (waiting != null) waiting.onCancel();
        return 0;
    }

    /** For tests: ends the waiting login as this QQ user (profile: nickname, figureurl_qq_1/_2, gender). */
    public static void completeLogin(String openId, String accessToken, long expiresInSeconds, JSONObject profile) throws JSONException {
        IUiListener l;
        Tencent t;
        synchronized (Tencent.class) {
            l = pendingLogin;
            t = pendingInstance;
            pendingLogin = null;
            pendingInstance = null;
        }
        if (l == null) return;
        t.token.setProfile(profile);
        JSONObject response = new JSONObject();
        response.put("openid", openId);
        response.put("access_token", accessToken);
        response.put("expires_in", String.valueOf(expiresInSeconds));
        l.onComplete(response);
    }

    /** For tests: cancels the waiting login. */
    public static void cancelLogin() {
        IUiListener l;
        synchronized (Tencent.class) {
            l = pendingLogin;
            pendingLogin = null;
            pendingInstance = null;
        }
        if (l != null) l.onCancel();
    }

    public void shareToQQ(Activity activity, android.os.Bundle params, IUiListener listener) {
        share(listener);
    }

    public void shareToQzone(Activity activity, android.os.Bundle params, IUiListener listener) {
        share(listener);
    }

    private static void share(IUiListener listener) {
        boolean installed;
        IUiListener waiting = null;
        synchronized (Tencent.class) {
            installed = appInstalled;
            if (installed) {
                waiting = pendingShare;
                pendingShare = listener;
            }
        }
        if (!installed) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
        } else if (waiting != null) {
            waiting.onCancel();
        }
    }

    /** For tests: the waiting share went through. */
    public static void completeShare() {
        IUiListener l;
        synchronized (Tencent.class) {
            l = pendingShare;
            pendingShare = null;
        }
        if (l != null) l.onComplete(new JSONObject());
    }

    /** For tests: the user backed out of the waiting share. */
    public static void cancelShare() {
        IUiListener l;
        synchronized (Tencent.class) {
            l = pendingShare;
            pendingShare = null;
        }
        if (l != null) l.onCancel();
    }
}
