/*
 * Stand-in for the NetEase Yidun captcha SDK (com.netease.nis.captcha), which Maven Central does not serve. Only the
 * members the project calls; written from the project's callers (valnovio.business.VerifyUtil and the screens that
 * hand it a CaptchaListener).
 *
 * By default there is no captcha service: Validate() answers onError (the screens then ask for the code without a
 * validate token). A test that calls setServiceAvailable(true) gets onReady(true) and a check that waits for
 * completeValidate(token) (onValidate passed) or failValidate() (onValidate failed, empty token). Callbacks run on the
 * main looper.
 */
package com.netease.nis.captcha;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Captcha {
    private static boolean serviceAvailable;
    private static CaptchaListener pending;

    private String captchaId;
    private CaptchaListener listener;

    public Captcha(Context context) {
    }

    /** For tests: whether the captcha service answers. */
    public static synchronized void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    /** For tests: the user passed the waiting check; token is the validate string the server checks. */
    public static void completeValidate(String token) {
        answer("true", token, "");
    }

    /** For tests: the user failed the waiting check. */
    public static void failValidate() {
        answer("false", "", "validate failed");
    }

    private static void answer(final String result, final String token, final String message) {
        final CaptchaListener l;
        synchronized (Captcha.class) {
            l = pending;
            pending = null;
        }
        if (l == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                l.onValidate(result, token, message);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public void setCaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public void start() {
    }

    public void Validate() {
        final CaptchaListener l = listener;
        if (l == null) return;
        final boolean available;
        synchronized (Captcha.class) {
            available = serviceAvailable;
            if (available) pending = l;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (available) {
                    l.onReady(true);
                } else {
                    l.onError("captcha service unavailable");
                }
            }
        });
    }
}
