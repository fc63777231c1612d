/*
 * Stand-in for the Xiaomi game center SDK (com.xiaomi.gamecenter.sdk), which Maven Central does not serve. Only the
 * members the project calls; written from the project's caller (com.talrizo.libmiuni.MiUniHelper).
 *
 * There is no store service. Init with an app id succeeds (CODE_INIT_OK). A login waits until a test completes it
 * (completeLogin, CODE_LOGIN_OK) or cancels it (CODE_LOGIN_CANCELLED); a new login cancels a waiting one. Every
 * payment answers unpaid (CODE_PAY_FAILED), except one whose answer a test has set with answerNextPay.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    public static final int CODE_INIT_OK = -2001;
    public static final int CODE_INIT_FAILED = -2002;
    public static final int CODE_LOGIN_OK = -3007;
    public static final int CODE_LOGIN_CANCELLED = -3009;
    public static final int CODE_PAY_OK = -4006;
    public static final int CODE_PAY_FAILED = -4007;

    private static final MiCommplatform instance = new MiCommplatform();

    private OnLoginProcessListener pendingLogin;
    private Integer nextPayCode;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        boolean ok = appInfo != null && appInfo.getAppId() != null && !appInfo.getAppId().isEmpty();
        if (listener != null) listener.finishInitProcess(ok ? CODE_INIT_OK : CODE_INIT_FAILED, null);
    }

    public void setAlertDialogDisplay(boolean display) {
    }

    public void setToastDisplay(boolean display) {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener, int accountType, String loginType, String extra) {
        OnLoginProcessListener waiting;
        synchronized (this) {
            waiting = pendingLogin;
            pendingLogin = listener;
        }
        if (waiting != null) waiting.finishLoginProcess(CODE_LOGIN_CANCELLED, null);
    }

    /** For tests: ends the waiting login with this account. */
    public void completeLogin(MiAccountInfo account) {
        OnLoginProcessListener l;
        synchronized (this) {
            l = pendingLogin;
            pendingLogin = null;
        }
        if (l != null) l.finishLoginProcess(account != null ? CODE_LOGIN_OK : CODE_LOGIN_CANCELLED, account);
    }

    /** For tests: cancels the waiting login. */
    public void cancelLogin() {
        completeLogin(null);
    }

    /** For tests: the code of the next payment only. */
    public synchronized void answerNextPay(int code) {
        nextPayCode = code;
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        int code;
        synchronized (this) {
            code = nextPayCode != null ? nextPayCode : CODE_PAY_FAILED;
            nextPayCode = null;
        }
        if (listener != null) listener.finishPayProcess(code, null);
    }
}
