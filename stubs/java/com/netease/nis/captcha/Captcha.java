/*
 * Stand-in for the NetEase Yidun captcha SDK (com.netease.nis.captcha), which Maven Central does not serve. Only the
 * members the project calls; written from the project's callers (valnovio.business.VerifyUtil and the screens that
 * hand it a CaptchaListener).
 *
 * There is no captcha service: the captcha is never ready (onReady(false) on the main looper), so no check is shown
 * and nothing is validated.
 */
package com.netease.nis.captcha;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Captcha {
    private String captchaId;
    private CaptchaListener listener;

    public Captcha(Context context) {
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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onReady(false);
            }
        });
    }
}
